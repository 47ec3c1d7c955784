package com.welnomex.probe.sr;

/**
 * One WebSphere MQ call as the request hooks measured it: the hooks' type code of the call, the
 * queue (null for a queue manager call), the queue manager and the duration in milliseconds.
 */
public class RawMQData {

    final byte reqType;
    final String qname;
    final String qmgr;
    final long duration;

    public RawMQData(byte reqType, String qname, String qmgr, long duration) {
        this.reqType = reqType;
        this.qname = qname;
        this.qmgr = qmgr;
        this.duration = duration;
    }
}
