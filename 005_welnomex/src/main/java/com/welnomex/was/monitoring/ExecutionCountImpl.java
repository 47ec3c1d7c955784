package com.welnomex.was.monitoring;

import com.welnomex.command.monitoring.ExecutionCount;

/**
 * Default implementation of the Execution Count
 */
public class ExecutionCountImpl implements ExecutionCount
{
  private String name_ = "";
  private long   execCount_;

  /**
   * Creates an implementation of the Execution Count
   *
   * @param  name      The component name
   * @param  execCount Total execution count
   *
   */
  public ExecutionCountImpl(String name, long execCount)
  {
    name_ = name;
    execCount_ = execCount;
  }

  /**
   * Returns the component name
   *
   * 
   */
  public String getName()
  {
    return name_;
  }

  public long getTotalExecutionCount()
  {
    return execCount_;
  }

}
