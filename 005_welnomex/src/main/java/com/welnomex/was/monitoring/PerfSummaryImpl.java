package com.welnomex.was.monitoring;

import com.welnomex.command.monitoring.ConnectionPoolInfo;
import com.welnomex.command.monitoring.PerfSummary;

/**
 * Default Implementation of the Application Server performance summary
 */
public class PerfSummaryImpl implements PerfSummary
{
  private long                totalMemory_;
  private long                freeMemory_;
  private long                totalEJBCount_;
  private long                totalServletCount_;
  private ConnectionPoolInfo[] connPools_;
  private double              cpuUtilization_;
  private int                 sessionCount_;
  private long                pagingRate_;
  private double              jvmCPU_;

  /**
   * Creates an implementation of the summary performance information object
   *
   * @param totalMemory        Total memory
   * @param freeMemory         Free memory
   * @param totalEJBCount      Total EJB execution count
   * @param totalServletCount  Total servlet execution count
   * @param connPools          Array of connection pool information objects
   * @param cpuUtilization     CPU utilization
   *
   */
  public PerfSummaryImpl(
    long totalMemory,
    long freeMemory,
    long totalEJBCount,
    long totalServletCount,
    ConnectionPoolInfo[] connPools,
    double cpuUtilization,
    int sessionCount,
    long pagingRate,
    double jvmCPU)
  {
    totalMemory_ = totalMemory;
    freeMemory_ = freeMemory;
    totalEJBCount_ = totalEJBCount;
    totalServletCount_ = totalServletCount;
    connPools_ = connPools;
    cpuUtilization_ = cpuUtilization;
    sessionCount_ = sessionCount;
    pagingRate_ = pagingRate;
    jvmCPU_ = jvmCPU;
  }

  /**
   * Returns the total memory
   *
   * 
   */
  public long getTotalMemory()
  {
    return totalMemory_;
  }

  /**
   * Returns the free memory
   *
   * 
   */
  public long getFreeMemory()
  {
    return freeMemory_;
  }

  /**
   * Returns the total EBJ execution count
   *
   * 
   */
  public long getTotalEJBExecutionCount()
  {
    return totalEJBCount_;
  }

  /**
   * Returns the total servlet execution count
   *
   * 
   */
  public long getTotalServletExecutionCount()
  {
    return totalServletCount_;
  }

  /**
   * Returns the array of connection pool information objects
   *
   * 
   */
  public ConnectionPoolInfo[] getConnectionPools()
  {
    return connPools_;
  }

  /**
   * Returns the CPU utilization
   *
   * 
   */
  public double getCPUUtilization()
  {
    return cpuUtilization_;
  }

  /**
   * Returns the session count
   *
   * 
   */
  public int getSessionCount()
  {
    return sessionCount_;
  }

  /**
   * Returns the paging rate
   *
   * 
   */
  public long getPagingRate()
  {
    return pagingRate_;
  }

  /**
   * Returns the JVM CPU time
   *
   * 
   */
  public double getJVMCPUTime()
  {
    return jvmCPU_;
  }
}
