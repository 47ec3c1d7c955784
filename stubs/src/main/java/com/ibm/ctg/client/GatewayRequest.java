/*
 * Stand-in for the CICS Transaction Gateway's base of all gateway requests (IBM's client library,
 * not to be had).
 */
package com.ibm.ctg.client;

public abstract class GatewayRequest {
}
