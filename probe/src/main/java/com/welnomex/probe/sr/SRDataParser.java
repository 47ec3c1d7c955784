package com.welnomex.probe.sr;

import com.welnomex.probe.ProbeUtils;
import com.welnomex.probe.log.ProbeLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the raw MQ call data of the request hooks into service request (SR) data: the MQ verb
 * of each type code, the resource (queue manager and queue) and, per verb and resource, the
 * number of calls, their total and their longest duration.
 */
public class SRDataParser {

    private static final SRDataParser theParser = new SRDataParser();

    /** count, total and longest duration per "verb qmgr[/queue]" */
    private final Map mqData = new HashMap();

    public static SRDataParser getInstance() {
        return theParser;
    }

    public synchronized void addMQData(RawMQData raw) {
        String key = ProbeUtils.mqVerb(raw.reqType) + " " + raw.qmgr + (raw.qname != null ? "/" + raw.qname : "");
        long[] sr = (long[]) mqData.get(key);
        if (sr == null) {
            sr = new long[3];
            mqData.put(key, sr);
        }
        sr[0]++;
        sr[1] += raw.duration;
        sr[2] = Math.max(sr[2], raw.duration);
        ProbeLogger.getInstance().writeLog(ProbeLogger.INFO, "SR_MQ_DATA", new Object[] {key,
                sr[0] + " calls", sr[1] + " ms total", sr[2] + " ms longest"});
    }
}
