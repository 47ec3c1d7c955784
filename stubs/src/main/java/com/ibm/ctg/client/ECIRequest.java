/*
 * Stand-in for the CICS Transaction Gateway's ECI request (IBM's client library, not to be had):
 * the public fields of a program call and its commarea, the optional inbound/outbound commarea
 * lengths, and the public fields that the probe's byte-code instrumentation adds to the class
 * (cdnStartTime, cdnEndGpsCalled, cdnOrigCommarea), which the CTG callbacks find by name.
 */
package com.ibm.ctg.client;

public class ECIRequest extends GatewayRequest {
    public int Call_Type;
    public String Server;
    public String Program;
    public String Transid;
    public byte[] Commarea;
    public int Commarea_Length;
    public int Extend_Mode;
    public int Cics_Rc;

    public long cdnStartTime;
    public boolean cdnEndGpsCalled;
    public byte[] cdnOrigCommarea;

    private int inboundLength = -1;
    private int outboundLength = -1;
    // the length of the reply data, when a reply states it; the replies here fill the commarea
    private int inboundDataLength = -1;

    /** A call of that type of the program on that server, with that commarea (its length the array's). */
    public ECIRequest(int callType, String server, String program, byte[] commarea) {
        Call_Type = callType;
        Server = server;
        Program = program;
        Commarea = commarea;
        Commarea_Length = commarea.length;
    }

    public boolean isCommareaInboundLength() {
        return inboundLength >= 0;
    }

    public int getCommareaInboundLength() {
        return inboundLength;
    }

    public void setCommareaInboundLength(int length) {
        inboundLength = checkLength(length);
    }

    public boolean isCommareaOutboundLength() {
        return outboundLength >= 0;
    }

    public int getCommareaOutboundLength() {
        return outboundLength;
    }

    public void setCommareaOutboundLength(int length) {
        outboundLength = checkLength(length);
    }

    public boolean isInboundDataLength() {
        return inboundDataLength >= 0;
    }

    public int getInboundDataLength() {
        return inboundDataLength;
    }

    private static int checkLength(int length) {
        if (length < 0) {
            throw new IllegalArgumentException("negative commarea length " + length);
        }
        return length;
    }
}
