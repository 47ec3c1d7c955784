/*
 * Stand-in for the CICS Transaction Gateway's protocol implementation over TCP (IBM's client
 * library, not to be had).
 */
package com.ibm.ctg.client;

public class TcpJavaGateway implements JavaGatewayInterface {
}
