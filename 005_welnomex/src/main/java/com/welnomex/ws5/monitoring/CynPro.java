package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStatImpl;
import com.welnomex.was.monitoring.CynRangeStatImpl;
import com.welnomex.ws50.monitoring.Connector;
import com.welnomex.ws50.monitoring.EJBComponent;
import com.welnomex.ws50.monitoring.EJBMethod;
import com.welnomex.ws50.monitoring.ExecuteQueue;
import com.welnomex.ws50.monitoring.JTARuntime;
import com.welnomex.ws50.monitoring.ORBData;
import com.welnomex.ws50.monitoring.ORBInterceptor;
import com.welnomex.ws50.monitoring.ServerRuntime;
import com.welnomex.ws50.monitoring.ServletSession;
import com.welnomex.ws50.monitoring.WebAppComponent;
import com.ibm.websphere.pmi.stat.Stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Static builders that turn a PMI Stats tree into monitoring objects. A null Stats always yields
 * an object with an empty stat table, never null.
 */
public class CynPro
{
	/**
	 * This function will create and fill in the data for a WebAppComponentImpl object.
	 */
	
	public static WebAppComponent getWebAppComponent(Stats pmiData_)
	{
		HashMap table_ = null;
		String name_ = null;
		HashSet servlets_ = new HashSet();
		if (pmiData_ == null)
		{
			return (new WebAppComponentImpl(name_, new HashMap(), servlets_));
		}

		Stats stat = pmiData_;
		name_ = stat.getName();

		table_ = CynUtils.processData(stat);
		
		Stats[] servletSumm = (Stats[]) stat.getSubStats();
		if ((servletSumm == null) || (servletSumm.length <= 0))
		{
			return (new WebAppComponentImpl(name_, table_, servlets_));
		}
	
		// Only the first sub-stat is read, as the servlet summary. Its children are the individual
		// servlets, and any later sub-stats are ignored.
		Stats[] substats = servletSumm[0].getSubStats();
		if ((substats == null) || (substats.length <= 0))
		{
			return (new WebAppComponentImpl(name_, table_, servlets_));
		}
		 
		for (int i=0; i<substats.length; i++)
		{
			// Null entries are skipped, so the set holds only the servlets that are present.
			if (substats[i] != null)
			{
				// Each servlet is built by this same method, so a servlet's own sub-stats are read
				// as if it were an application.
				servlets_.add(getWebAppComponent(substats[i]));
			}
		}
		return (new WebAppComponentImpl(name_, table_, servlets_));
	}

	/**
	 * This function will create and fill in the data for a ServletSessionImpl object.
	 */
	
	public static ServletSession getServletSession(Stats pmiData_)
	{
		HashMap table_ = null;
		// Unlike most builders here, a null input gives an empty-string name rather than a null
		// name.
		String name_ = "";

		if (pmiData_ == null)
		{
			return (new ServletSessionImpl(new HashMap(), name_));
		}
		
		Stats stat = pmiData_;
		name_ = stat.getName();
		table_ = CynUtils.processData(stat);
		return (new ServletSessionImpl(table_, name_));
	}

	/**
	 * This function will create and fill in the data for a ServerRuntimeImpl object
	 * from the system metrics and the JVM stats.
	 */
	
	public static ServerRuntime getServerRuntime(Stats sysMetrics_, Stats jvm_)
	{
		HashMap systemTable_ = null;
		HashMap jvmTable_ = null;
		String name_ = "SystemRuntime";
		// Each argument may be null on its own. A missing side gets an empty table, so the lookups
		// below never run against a null map.
		if ((sysMetrics_ == null))
		{
			systemTable_ = new HashMap();

		}
	
		if (jvm_ == null)
		{
			jvmTable_ = new HashMap();
			if (sysMetrics_ == null)
			{
				return (new ServerRuntimeImpl(systemTable_, jvmTable_, name_));
			}
		}
		
		if (sysMetrics_ != null)
		{
			systemTable_ = CynUtils.processData(sysMetrics_);
		}
		if (jvm_ != null) 
		{
			jvmTable_ = CynUtils.processData(jvm_);
		}
		
		///////////////////////////////////////////////////////////////////////
		//
		// WS5 outputs memory in units of kBytes rather than units of bytes,
		// so we adjust memory values to bytes
		//
		///////////////////////////////////////////////////////////////////////
		
		// /////////////////jvmRuntime memory section ////////////////////////
		CynCountStatImpl  stat = (CynCountStatImpl) jvmTable_.get("jvmRuntimeModule.usedMemory");
		// The values are scaled in place on the stat objects inside the table, so this step must
		// run exactly once per table built above. For example, a count of 512 becomes 524288
		// bytes.
		if (stat != null)
		{
			// The UsedMemory count is in Kb ( 1024 units)
			// convert to bytes
			stat.setCount(  stat.getCount() * 1024);
		} //////////

		stat = (CynCountStatImpl)  jvmTable_.get("jvmRuntimeModule.freeMemory");
		if (stat != null)
		{
			// The FreeMemory count is in Kb ( 1024 units)
			stat.setCount(  stat.getCount() * 1024);
		}
		
		// Total memory is a range stat, so only its current value is scaled. Any other values it
		// holds are left as they are.
		CynRangeStatImpl stat1 = (CynRangeStatImpl)  jvmTable_.get("jvmRuntimeModule.totalMemory");
		if (stat1 != null)
		{
			// The stat1.getCurrent is in Kb ( 1024 units)
			stat1.setCurrent(  stat1.getCurrent() * 1024);
		}
		
		// /////////////////  // System Metrics
		stat = (CynCountStatImpl)  systemTable_.get("systemModule.freeMemory");
		if (stat != null)
		{
			// The FreeMemory count is in Kb ( 1024 units)
			stat.setCount(  stat.getCount() * 1024);
		}
		
		ServerRuntime serRuntime = (ServerRuntime) (new ServerRuntimeImpl(systemTable_, jvmTable_, name_));
		return serRuntime;
	}

	/**
	 * This function will create and fill in the data for a ORBInterceptorImpl object.
	 *
	 */

	public static ORBInterceptor getORBInterceptor(Stats pmiData_)
	{
		HashMap table_ = null;
		// A null input gives an empty-string name here, matching getServletSession.
		String name_ = "";
		if (pmiData_ == null)
		{
			return (new ORBInterceptorImpl(new HashMap(), name_));
		}

		Stats stat = (Stats) pmiData_;
		name_ = stat.getName();
		table_ = CynUtils.processData(stat);
		return (new ORBInterceptorImpl(table_, name_));
	}

	/**
	 * This function will create and fill in the data for a ORBDataImpl object.
	 *
	 */
	
	public static ORBData getORBData(Stats pmiData_)
	{
		HashMap table_ = null;
		String name_ = null;
		ORBInterceptor[] interceptors_ = null;

		if (pmiData_ == null)
		{
			return (new ORBDataImpl(new HashMap(), name_, new ORBInterceptor[0]));
		}

		Stats stat = (Stats) pmiData_;
		name_ = stat.getName();
		table_ = CynUtils.processData(stat);
		Stats[] substats = (Stats[]) stat.getSubStats();
		if ((substats == null) || (substats.length <= 0))
		{
			 return (new ORBDataImpl(table_, name_, interceptors_));
		}
		ArrayList interArr = new ArrayList();
		// Interceptor stats sit two levels down: each sub-stat is a summary whose own sub-stats
		// are the interceptors. A summary with no children adds nothing.
		for (int i=0; i<substats.length; i++)
		{
			Stats interSumStat = substats[i];
			if (interSumStat != null)
			{
				Stats[] interSumSubStats = interSumStat.getSubStats();
				if ((interSumSubStats == null) || (interSumSubStats.length <= 0))
				{
					continue;
				}
				for (int j=0; j<interSumSubStats.length; j++)
				{
					// Inner entries are not null-checked. A null one becomes a placeholder
					// interceptor with an empty table and an empty name.
					ORBInterceptor interceptor = getORBInterceptor(interSumSubStats[j]);
					interArr.add(interceptor);
				}
			}
		}
		// The array is sized to the list first, so the copy fills it exactly. With no
		// interceptors, the result is a zero-length array.
		interceptors_ = new ORBInterceptor[interArr.size()];
		if (interArr.size() > 0)
		{
			interArr.toArray(interceptors_);
		}

		return(new ORBDataImpl(table_, name_, interceptors_));
	}

	/**
	 * This function will create and fill in the data for a JTARuntimeImpl object.
	 *
	 */
	
	public static JTARuntime getJTARuntime(Stats pmiData_)
	{
		HashMap table_ = null;
		String name_ = null;
		if ( pmiData_ == null)
		{
			return (new JTARuntimeImpl(new HashMap(), name_));
		}

		Stats stat = (Stats) pmiData_;
		name_ = stat.getName();
		table_ = CynUtils.processData(stat);
		return (new JTARuntimeImpl(table_, name_));
	}

	/**
	 * This function will create and fill in the data for a JDBCConnectionPoolImpl object.
	 *
	 */
	
	public static JDBCConnectionPoolImpl getJDBCConnectionPool(Stats pmiData_)
	{
		HashMap table_ = null;
		String name_ = null;
		HashSet dataSources_ = null;
		if (pmiData_ == null)
		{
			return (new JDBCConnectionPoolImpl(new HashMap(),name_, new HashSet()));
		}

		Stats stat = (Stats)pmiData_;
		name_ = stat.getName();
		table_ = CynUtils.processData(stat);
		Stats[] substats = (Stats[]) stat.getSubStats();
		if ((substats == null) || (substats.length == 0))
		{
			return (new JDBCConnectionPoolImpl(table_, name_, dataSources_));
		}
		HashSet dataSourceArr = new HashSet();
		for (int i=0; i<substats.length; i++)
		{
			Stats dataSourceStat = substats[i];
			if (dataSourceStat != null)
			{
				// Child pools are built by recursion, so each nested pool keeps its own nested
				// data sources.
				JDBCConnectionPoolImpl dataSource =
					getJDBCConnectionPool(dataSourceStat);
				dataSourceArr.add(dataSource);
			}
		}
		dataSources_ = dataSourceArr;
		return(new JDBCConnectionPoolImpl(table_, name_, dataSources_));
	}

	/**
	 * This function will create and fill in the data for a ExecuteQueueImpl object.
	 *
	 */
	
	public static ExecuteQueue getExecuteQueue(Stats pmiData_, HashMap poolSizes )
	{
		HashMap table_ = null;
		String name_ = null;
		int size = 0;

		if (pmiData_ == null)
		{
			return (new ExecuteQueueImpl(new HashMap(), name_, size));
		}

		Stats stat = (Stats)pmiData_;
		name_ = stat.getName();
		table_ = CynUtils.processData(stat);

		// Pool sizes are keyed by the stat name. A name with no entry reports a size of 0.
		Integer poolSize = (Integer)poolSizes.get(name_);
	
		if (poolSize != null)  {
			size = poolSize.intValue();
		}
		System.out.println("CYN pool name=" + name_ +" size=" + String.valueOf(size));
		return (new ExecuteQueueImpl(table_, name_, size));
	}

	/**
	 * This function will create and fill in the data for a EJBMethodImpl object.
	 *
	 */
	
	public static EJBMethod getEJBMethod(Stats pmiData_)
	{
		HashMap table_ = null;
		String name_ = null;
		if (pmiData_ == null)
		{
			return (new EJBMethodImpl(new HashMap(), name_));
		}

		name_ = pmiData_.getName();
		table_ = CynUtils.processData(pmiData_);

		return (new EJBMethodImpl(table_, name_));
	}

	/**
	 * This function will create and fill in the data for a EJBComponentImpl object.
	 *
	 */
	
	public static EJBComponent getEJBComponent(Stats pmiData_, int type)
	{
		HashMap table_ = null;
		EJBMethod[] methods_ = new EJBMethod[0];
		String name_ = null;
		if (pmiData_ == null)
		{
			return (new EJBComponentImpl(new HashMap(),
				name_, methods_, type));
		}
		Stats stat = (Stats)pmiData_;
		name_ = stat.getName();
		table_ = CynUtils.processData(stat);
		Stats[] tsubstats = (Stats[]) stat.getSubStats();

		if ((tsubstats == null) || (tsubstats.length <= 0))
		{
			return (new EJBComponentImpl(table_, name_, methods_, type));
		}

		// Later sub-stats are ignored. Only the method summary's children become methods.
		Stats[] substats = tsubstats[0].getSubStats(); // first one is EJBMethod Summary

		if ((substats == null) || (substats.length <= 0))
		{
			return (new EJBComponentImpl(table_, name_, methods_, type));
		}

		ArrayList methArr = new ArrayList();
		for (int i=0; i<substats.length; i++)
		{
			Stats methStat = substats[i];
			if (methStat != null)
			{
				EJBMethod meth = getEJBMethod(methStat);
				methArr.add(meth);
			}
		}

		// The array length equals the number of non-null method stats. It is zero-length when all
		// of them are null.
		methods_ = new EJBMethod[methArr.size()];
		if (methArr.size() > 0)
		{
			methArr.toArray(methods_);
		}

		return (new EJBComponentImpl(table_, name_, methods_, type));
	}


	/**
	 * This function will create and fill in the data for a ConnectorImpl object.
	 *
	 */
	
	public static ConnectorImpl getConnector(Stats pmiData_)
	{
		HashMap table_ = null;
		HashSet connectors_ = null;
		String name_ = null;
		if (pmiData_ == null)
		{
			return (new ConnectorImpl(new HashMap(), name_, new HashSet()));
		}
		Stats stat = pmiData_;
		name_ = stat.getName();
		table_ = CynUtils.processData(stat);
		Stats[] substats = (Stats[]) stat.getSubStats();
		if ((substats == null) || (substats.length == 0))
		{
			return (new ConnectorImpl(table_, name_, connectors_));
		}

		HashSet connArr = new HashSet();
		for (int i=0; i<substats.length; i++)
		{
			Stats connStat = substats[i];
			if (connStat != null)
			{
				// Connectors nest the same way as connection pools: every non-null child is built
				// by recursion.
				Connector connector = getConnector(connStat);
				connArr.add(connector);
			}
		}
		connectors_ = connArr;

		return(new ConnectorImpl(table_, name_, connectors_));
	}
}
