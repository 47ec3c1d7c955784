/*
 * Stand-in for the CICS Transaction Gateway's gateway protocol interface (IBM's client library,
 * not to be had); its implementations are named <protocol>JavaGateway.
 */
package com.ibm.ctg.client;

public interface JavaGatewayInterface {
}
