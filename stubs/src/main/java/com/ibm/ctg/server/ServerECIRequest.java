/*
 * Stand-in for the CICS Transaction Gateway's ECI request as the gateway itself executes it
 * (local gateway or gateway daemon; IBM's library, not to be had).
 */
package com.ibm.ctg.server;

import com.ibm.ctg.client.ECIRequest;

public class ServerECIRequest extends ECIRequest {
    public ServerECIRequest(int callType, String server, String program, byte[] commarea) {
        super(callType, server, program, commarea);
    }
}
