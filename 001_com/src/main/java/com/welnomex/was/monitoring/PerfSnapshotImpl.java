/*
 * Extends the summary with per-servlet and per-EJB execution counts, a JTA runtime and a set of
 * execute queues, all fixed at construction. The constructor forwards the memory, count, pool and
 * CPU figures to the summary. It passes fixed values for the fields a snapshot does not take: zero
 * sessions, zero paging rate and null properties.
 */
package com.welnomex.was.monitoring;

import com.welnomex.command.monitoring.ConnectionPoolInfo;
import com.welnomex.command.monitoring.ExecutionCount;
import com.welnomex.command.monitoring.JTARuntime;
import com.welnomex.command.monitoring.PerfSnapshot;

import java.util.Set;

public class PerfSnapshotImpl extends PerfSummaryImpl implements PerfSnapshot
{   
    public final static String COPYRIGHT = 
        "Licensed Materials - Property of Acme Ltd.\n\n" +
        "5724-L62\n\n" +
        "(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n\n" +
        "@(#)47 1.1 itcam.dc/ppe.probe_ws/java/com/welnomex/was/monitoring/PerfSnapshotImpl.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 3/20/06 03:04:32\n\n";
    
    private double cpuUtil_;
    /**
     * The arrays and the set are stored as the caller's references, so later changes the caller
     * makes to them show through the getters.
     */
    private ExecutionCount[] servExecCount_;
    private ExecutionCount[] ejbExecCount_;
    private JTARuntime jtaRuntime_;
    /**
     * A raw Set: this class places no constraint on the element type.
     */
    private Set executeQueues_;

        public PerfSnapshotImpl(
        long totalMemory, 
        long freeMemory,
        long ejbCount,
        long servletCount,
        ConnectionPoolInfo[] pools,
        double cpuUtil,
        ExecutionCount[] servExecCount,
        ExecutionCount[] ejbExecCount,
        JTARuntime jtaRuntime,
        Set executeQueues,
        double jvmCPU)
    {        
        // Because of the constants passed here, getSessionCount and getPagingRate return 0 and
        // getProperties returns null on every snapshot. cpuUtil goes to the summary and is also
        // kept in cpuUtil_, so getCPUUtilization and getAppServerCPUUtilization return the same
        // number.
        super(totalMemory, freeMemory, ejbCount, servletCount, pools, cpuUtil,0,0,jvmCPU,null);
        cpuUtil_ = cpuUtil;
        servExecCount_ = servExecCount;
        ejbExecCount_ = ejbExecCount;
        jtaRuntime_ = jtaRuntime;
        executeQueues_ = executeQueues;
    }
    
    public double           getAppServerCPUUtilization()
    {
        return cpuUtil_;
    }

    public ExecutionCount[] getServletExecutionCounts()
    {
        return servExecCount_;
    }

    public ExecutionCount[] getEJBExecutionCounts()
    {
        return ejbExecCount_;
    }

    public JTARuntime   getJTARuntime()
    {
        return jtaRuntime_;
    }
    
    public Set getExecuteQueues()
    {
        return executeQueues_;
    }
}
