package com.welnomex.was.monitoring;

import com.welnomex.command.monitoring.ConnectionPoolInfo;
import com.welnomex.command.monitoring.ExecutionCount;
import com.welnomex.command.monitoring.JTARuntime;
import com.welnomex.command.monitoring.PerfSnapshot;

import java.util.Set;

/**
 * Default Implementation of the extended
 *             Application Server performance snapshot
 */
public class PerfSnapshotImpl extends PerfSummaryImpl implements PerfSnapshot
{
  private double            cpuUtil_;
  private ExecutionCount[]  servExecCount_;
  private ExecutionCount[]  ejbExecCount_;
  private JTARuntime        jtaRuntime_;
  private Set               executeQueues_;

  /**
   * Constructs an extended Application Server performance snapshot
   *
   * @param totalMemory    Total memory
   * @param freeMemory     Total free memory
   * @param ejbCount       Total EJB count
   * @param servletCount   Total Servlet count
   * @param pools          Connection pool information
   * @param cpuUtil        CPU utilization
   * @param servExecCount  Servlet execution counts
   * @param ejbExecCount   EJB execution counts
   * @param jtaRuntime     JTA Runtime information
   * @param executeQueues  Execute queues
   * 
   */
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
    super(totalMemory,
          freeMemory,
          ejbCount,
          servletCount,
          pools,
          cpuUtil,
          0,
          0,
          jvmCPU);
    cpuUtil_ = cpuUtil;
    servExecCount_ = servExecCount;
    ejbExecCount_ = ejbExecCount;
    jtaRuntime_ = jtaRuntime;
    executeQueues_ = executeQueues;
  }

  /**
   * Returns the Appliaction Server CPU utilization
   *
   * 
   */
  public double getAppServerCPUUtilization()
  {
    return cpuUtil_;
  }

  /**
   * Returns the list of servlet executions
   *
   * 
   */
  public ExecutionCount[] getServletExecutionCounts()
  {
    return servExecCount_;
  }

  /**
   * Returns the list of EJB executions
   *
   * 
   */
  public ExecutionCount[] getEJBExecutionCounts()
  {
    return ejbExecCount_;
  }

  /**
   * Returns the Application Server JTA Runtime information
   *
   * 
   */
  public JTARuntime getJTARuntime()
  {
    return jtaRuntime_;
  }

  /**
   * Returns the Application Server execute queues
   *
   * 
   */
  public Set getExecuteQueues()
  {
    return executeQueues_;
  }

}
