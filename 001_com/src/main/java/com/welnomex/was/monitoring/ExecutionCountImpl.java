/*
 * Pairs a name with a total execution count, both set once in the constructor and returned
 * unchanged by the two getters.
 */
package com.welnomex.was.monitoring;

import com.welnomex.command.monitoring.ExecutionCount;

public class ExecutionCountImpl implements ExecutionCount
{   
    public final static String COPYRIGHT = 
        "Licensed Materials - Property of Acme Ltd.\n\n" +
        "5724-L62\n\n" +
        "(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n\n" +
        "@(#)46 1.1 itcam.dc/ppe.probe_ws/java/com/welnomex/was/monitoring/ExecutionCountImpl.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 3/20/06 03:04:31\n\n";
    
    /**
     * The empty-string initializer runs before the constructor body, which always overwrites it. A
     * null name passed in therefore makes getName return null, not "".
     */
    private String name_ = "";
    private long execCount_;

        public ExecutionCountImpl(String name, long execCount)
    {
        name_ = name;
        execCount_ = execCount;
    }

    public String   getName()
    {
        return name_;
    }

    public long     getTotalExecutionCount()
    {
        return execCount_;
    }
}
