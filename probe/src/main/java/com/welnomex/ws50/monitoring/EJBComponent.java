package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

/**
 * The PMI figures of an enterprise bean.
 */
public interface EJBComponent extends com.welnomex.command.monitoring.EJBComponent {
	String getName();
	int getType();
	EJBMethod[] getMethods();
	CynRangeStat getPoolSize();
	CynTimeStat getAvgDrainSize();
	CynCountStat getDrainsFromPool();
	CynCountStat getReturnsDiscarded();
	CynCountStat getReturnsToPool();
	CynCountStat getGetsFound();
	CynCountStat getGetsFromPool();
	CynRangeStat getActiveMethods();
	CynTimeStat getAvgRemoveTime();
	CynTimeStat getAvgCreateTime();
	CynTimeStat getAvgMethodRT();
	CynCountStat getTotalMethodCalls();
	CynRangeStat getConcurrentLives();
	CynRangeStat getReadyBeans();
	CynCountStat getNumDestroys();
	CynCountStat getNumInstantiates();
	CynCountStat getNumRemoves();
	CynCountStat getNumCreates();
	CynCountStat getNumActivates();
	CynCountStat getNumPassivates();
	CynCountStat getNumLoads();
	CynCountStat getNumStores();
	CynCountStat getMessageCount();
	CynCountStat getMessageBackOutCount();
	CynRangeStat getServerSessionUsage();
	CynTimeStat getAvgSrvSessionWaitTime();
	CynTimeStat getActivationTime();
	CynTimeStat getPassivationTime();
	CynTimeStat getLoadTime();
	CynTimeStat getStoreTime();
}
