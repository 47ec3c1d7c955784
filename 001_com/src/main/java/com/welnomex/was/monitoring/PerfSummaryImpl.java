/*
 * Stores server-wide performance figures supplied in one constructor call and returns each through
 * a getter: memory, EJB and servlet execution totals, connection pools, CPU utilization, session
 * count, paging rate, JVM CPU time and a Properties object. Nothing is computed or checked here;
 * for instance, free memory is not compared with total memory. The snapshot subclass reuses this
 * constructor and supplies constants for the session, paging and properties arguments.
 */
package com.welnomex.was.monitoring;

import com.welnomex.command.monitoring.ConnectionPoolInfo;
import com.welnomex.command.monitoring.PerfSummary;

import java.util.Properties;

public class PerfSummaryImpl implements PerfSummary
{
    public final static String COPYRIGHT =
        "Licensed Materials - Property of Acme Ltd.\n\n" +
        "5724-L62\n\n" +
        "(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n\n" +
        "@(#)48 1.1 itcam.dc/ppe.probe_ws/java/com/welnomex/was/monitoring/PerfSummaryImpl.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 3/20/06 03:04:33\n\n";

    private long totalMemory_;
    private long freeMemory_;
    private long totalEJBCount_;
    private long totalServletCount_;
    private ConnectionPoolInfo[] connPools_;
    private double cpuUtilization_;
    /**
     * An int, unlike the long counters beside it. A caller holding a long session total must
     * narrow it before passing it in.
     */
    private int sessionCount_;
    private long pagingRate_;
    private double jvmCPU_;
    private Properties sysprop_;

        /**
         * ejbCount and servletCount feed getTotalEJBExecutionCount and
         * getTotalServletExecutionCount. jvmCPU feeds getJVMCPUTime. Each value is kept exactly as
         * passed, including negatives.
         */
        public PerfSummaryImpl(
        long totalMemory,
        long freeMemory,
        long ejbCount,
        long servletCount,
        ConnectionPoolInfo[] pools,
        double cpuUtil,
        int sessionCount,
        long pagingRate,
        double jvmCPU,
        Properties sysprop)
    {
        totalMemory_ = totalMemory;
        freeMemory_ = freeMemory;
        totalEJBCount_ = ejbCount;
        totalServletCount_ = servletCount;
        connPools_ = pools;
        cpuUtilization_ = cpuUtil;
        sessionCount_ = sessionCount;
        pagingRate_ = pagingRate;
        jvmCPU_ = jvmCPU;
        sysprop_ = sysprop;

    }

    public long     getTotalMemory()
    {
        return totalMemory_;
    }

    public long     getFreeMemory()
    {
        return freeMemory_;
    }

    public long     getTotalEJBExecutionCount()
    {
        return totalEJBCount_;
    }

    public long     getTotalServletExecutionCount()
    {
        return totalServletCount_;
    }

    /**
     * Returns the array reference given to the constructor, which may be null. Callers share the
     * same array rather than receiving a copy.
     */
    public ConnectionPoolInfo[]   getConnectionPools()
    {
        return connPools_;
    }

    public double   getCPUUtilization()
    {
        return cpuUtilization_;
    }

    public int   getSessionCount()
    {
        return sessionCount_;
    }

    public long   getPagingRate()
    {
        return pagingRate_;
    }

    public double getJVMCPUTime() {
      return jvmCPU_;
    }

    /**
     * May be null; the snapshot subclass always passes null here.
     */
    public Properties getProperties() {
      return sysprop_;
    }
}
