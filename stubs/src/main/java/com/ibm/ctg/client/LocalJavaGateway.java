/*
 * Stand-in for the CICS Transaction Gateway's local protocol implementation, the gateway inside
 * the application's own process (IBM's client library, not to be had).
 */
package com.ibm.ctg.client;

public class LocalJavaGateway implements JavaGatewayInterface {
}
