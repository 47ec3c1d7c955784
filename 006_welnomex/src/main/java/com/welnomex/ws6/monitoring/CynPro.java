/*
 * Builds monitoring objects from a tree of WSStats nodes. Each factory flattens a node's
 * statistics into a HashMap through CynUtils.processData, takes the node's name, and wraps both in
 * an Impl object that later reads entries by fixed keys, as ConnectorImpl does with "CreateCount"
 * or "PoolSize". Factories for nested resources walk sub-stats and, for each child, call
 * themselves or a sibling factory, collecting the results in a HashSet or an array. Every factory
 * that takes a single WSStats answers null input with an object holding an empty table rather than
 * returning null. No state is kept between calls.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStatImpl;
import com.welnomex.was.monitoring.CynRangeStatImpl;
import com.welnomex.ws50.monitoring.Connector;
import com.welnomex.ws50.monitoring.EJBMethod;
import com.welnomex.ws50.monitoring.ExecuteQueue;
import com.welnomex.ws50.monitoring.JTARuntime;
import com.welnomex.ws50.monitoring.ORBData;
import com.welnomex.ws50.monitoring.ORBInterceptor;
import com.welnomex.ws50.monitoring.ServerRuntime;
import com.welnomex.ws50.monitoring.ServletSession;
import com.welnomex.ws50.monitoring.WebAppComponent;
import com.ibm.websphere.pmi.stat.WSStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class CynPro
{
	public static final String COPYRIGHT =
    	"Licensed Materials - Property of IBM\n\n" +
    	"\n" +
    	"(C) Copyright IBM Corp. 2005 All Rights Reserved.\n\n" +
    	"US Government Users Restricted Rights - Use, duplication or\n" +
    	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
    	"@(#)51   1.3   ppe.probe/src/java/com/welnomex/ws6/monitoring/CynPro.java, am_ppe.probe, claret, 20050105010003 12/30/04 12:36:40\n";

	/**
	 * Returns a WebAppComponent whose servlet set holds one nested WebAppComponent for each
	 * non-null child of the first sub-stat. A null argument gives a null name and an empty table.
	 */
	public static WebAppComponent getWebAppComponent( WSStats pmiData_)
	{
		HashMap table_ = null;
		String name_ = null;
		HashSet servlets_ = new HashSet();
		WebAppComponent returnValue =null;

		if(pmiData_==null)
		{
			returnValue =
			new WebAppComponentImpl(name_,new HashMap(),servlets_);
			return returnValue;
		}

		WSStats stat = pmiData_;
		name_= stat.getName();
		table_ = CynUtils.processData(stat);
		// Only index 0 is treated as the servlet summary, so for sub-stats [summary, x] only the
		// children of summary are visited and x is ignored.
		WSStats[] servletSumm = (WSStats[])stat.getSubStats();
		WSStats substats[] = null;
		int i;

		if(servletSumm!=null && servletSumm.length > 0)
		{
			substats = servletSumm[0].getSubStats();  //stat summary
			if(substats!=null && substats.length>0)
			{
				for(i = 0; i < substats.length; i++)
				{
					// Each child goes through this same method, so a servlet's own sub-stats are
					// turned into components one level further down.
					if(substats[i]!=null)
					servlets_.add(getWebAppComponent(substats[i]));
				}
				// All three branches build the component the same way; servlets_ stays empty
				// unless the summary has children.
				returnValue =
					new WebAppComponentImpl(name_,table_,servlets_);
			}
			else
			{
				returnValue =
					new WebAppComponentImpl(name_,table_,servlets_);
			}
		}
		else
		{
			returnValue =
					new WebAppComponentImpl(name_,table_,servlets_);
		}
		return returnValue;
	}

	public static ServletSession getServletSession( WSStats pmiData_)
	{

		HashMap table_ = null;

	    String name_ = "";
		ServletSession returnValue = null;

        // Here a null argument gives an empty name string, where most other factories leave the
        // name null.
        if(pmiData_==null)
		   returnValue = new ServletSessionImpl(new HashMap(),name_);
		else
		{
          	WSStats stat = pmiData_;
			name_= stat.getName();
			table_ = CynUtils.processData(stat);
			returnValue = new ServletSessionImpl(table_,name_);
		}
		return returnValue;
	}


	public static ServerRuntime getServerRuntime( WSStats sysMetrics_,WSStats jvm_ )
	{
		HashMap systemTable_ = null;
		HashMap jvmTable_ = null;

		String name_ = "SystemRuntime";
		ServerRuntime returnValue = null;
		// If both inputs are null, the method returns early with two empty tables; if only one is
		// null, its table stays empty and the other is processed below.
		if(sysMetrics_ == null)
		{
			systemTable_ = new HashMap();
		}

		if(jvm_ == null)
		{
			jvmTable_ = new HashMap();
			if(sysMetrics_ == null)
			{
				returnValue = new ServerRuntimeImpl(systemTable_, jvmTable_, name_);
				return returnValue;
			}
		}

		if(sysMetrics_ != null)
		{
		  systemTable_ = CynUtils.processData(sysMetrics_);
		}

		if(jvm_!= null)
		{
		  jvmTable_ = CynUtils.processData(jvm_);
		}

		// The multiplication changes the stat objects held in the table in place, so the
		// ServerRuntimeImpl built below sees byte values; for example, a count of 2048 becomes
		// 2097152. The cast throws ClassCastException if the entry is of another stat type.
		CynCountStatImpl stat = (CynCountStatImpl)jvmTable_.get("UsedMemory"); //kb to bytes
		if(stat!=null)
		   stat.setCount(stat.getCount()*1024L);

		stat = (CynCountStatImpl)jvmTable_.get("FreeMemory");  //kb to bytes
		if(stat!=null)
		  stat.setCount(stat.getCount()*1024L);

		CynRangeStatImpl stat1 =(CynRangeStatImpl)jvmTable_.get("HeapSize"); //kb to bytes
		if(stat1!=null)
			stat1.setCurrent(stat1.getCurrent()*1024L);

		// In the system table only FreeMemory is scaled; its other entries keep the values
		// processData produced.
		stat = (CynCountStatImpl)systemTable_.get("FreeMemory"); //kb to bytes
		if(stat!=null)
		  stat.setCount(stat.getCount()*1024L);

		returnValue = new ServerRuntimeImpl(systemTable_, jvmTable_, name_);
		return returnValue;
	}


	public static ORBInterceptor getORBInterceptor(WSStats pmiData_)
	{
		HashMap table_ = null;
		String name_ = "";
		ORBInterceptor returnValue = null;

		if(pmiData_ == null)
		{
		   returnValue = new ORBInterceptorImpl(new HashMap(),name_);
		   return returnValue;
		}

		WSStats stat = pmiData_;
		name_= stat.getName();
		table_ = CynUtils.processData(stat);
		returnValue = new ORBInterceptorImpl(table_,name_);
		return returnValue;
	}



	public static ORBData getORBData(WSStats pmiData_)
	{
		HashMap table_ = null;
		String name_ = null;
		ORBInterceptor interceptors_[] = null;

		ORBData returnValue = null;
		if(pmiData_ == null)
		{
			returnValue = new ORBDataImpl(new HashMap(),name_,new ORBInterceptor[0]);
		    return returnValue;
		}
		WSStats stat = pmiData_;
		name_= stat.getName();
		table_ = CynUtils.processData(stat);

		// Interceptors are gathered from the children of every sub-stat into one flat array, so
		// the intermediate level is not kept.
		WSStats[] substats = (WSStats[])stat.getSubStats();
		WSStats interSumStat = null;
		int i,j;
		ORBInterceptor interceptor = null;

        WSStats [] interSumSubStats = null;
		if(substats!=null && substats.length > 0)
		{
			ArrayList interArr = new ArrayList();
			for (i = 0; i < substats.length; i++)
			{
				interSumStat = substats[i];
				if(interSumStat!=null)
				{
					interSumSubStats = interSumStat.getSubStats();
					if(interSumSubStats!=null&&interSumSubStats.length > 0)
					{
						for(j = 0; j < interSumSubStats.length; j++)
						{
							// getORBInterceptor turns a null child into an interceptor with an
							// empty table, so every child slot adds one entry; for example,
							// sub-stats with 3 and 2 children give an array of 5.
							interceptor = getORBInterceptor(interSumSubStats[j]);
							interArr.add(interceptor);
						}
					}
				}
			}
            // The array is sized exactly to the list, so toArray fills it in place, in the order
            // the children were found.
            interceptors_ = new ORBInterceptor[interArr.size()];
			if(interArr.size() > 0)
			{
			   interArr.toArray(interceptors_);
			}
			returnValue = new ORBDataImpl(table_,name_,interceptors_);
		}
		else
		{
			returnValue = new ORBDataImpl(table_,name_,interceptors_);
		}
		return returnValue;
	}


	public static JTARuntime getJTARuntime(WSStats pmiData_)
	{
		HashMap table_ = null;

		String name_ = null;
		JTARuntime returnValue = null;

		if(pmiData_ == null)
		{
			returnValue = new JTARuntimeImpl(new HashMap(),name_);
			return returnValue;
		}

		WSStats stat = pmiData_;
		name_= stat.getName();
		table_ = CynUtils.processData(stat);
		returnValue = new JTARuntimeImpl(table_,name_);

		return returnValue;
	}


	public static JDBCConnectionPoolImpl getJDBCConnectionPool(WSStats pmiData_)
	{
		HashMap table_ = null;
		String name_ = null;
		HashSet dataSources_ = null;

		JDBCConnectionPoolImpl returnValue = null;

		if(pmiData_ == null)
		{
			returnValue = new JDBCConnectionPoolImpl(new HashMap(),name_,new HashSet());
			return returnValue;
		}

		WSStats stat = pmiData_;
		name_= stat.getName();
		table_ = CynUtils.processData(stat);
		WSStats substats[] = (WSStats[])stat.getSubStats();
		WSStats dataSourceStat = null;
		WSStats dsubstats[] = null;
		int i,h;
		JDBCConnectionPoolImpl dataSource = null;
		// Each non-null sub-stat adds pools to the set: one per child when it has children,
		// otherwise one for the sub-stat itself.
		if(!(substats==null) && !(substats.length==0))
		{
			HashSet dataSourceArr = new HashSet();
			for (i = 0; i < substats.length; i++)
			{
				dataSourceStat = substats[i];
				if(!(dataSourceStat == null))
				{
					dsubstats = (WSStats[])substats[i].getSubStats();
					if(!(dsubstats==null) && !(dsubstats.length==0))
					{
						for(h = 0; h < dsubstats.length; h++)
						{
							// Each child is processed by this same method, so its own sub-stats
							// nest further pools inside it.
							dataSource = getJDBCConnectionPool(dsubstats[h]);
							dataSourceArr.add(dataSource);
						}
					}
					else
					{
						// A sub-stat with no children becomes a pool by itself, with its own table
						// and name.
						dataSource = getJDBCConnectionPool(dataSourceStat);
						dataSourceArr.add(dataSource);
					}
				}
			}
			dataSources_ = dataSourceArr;
			returnValue = new JDBCConnectionPoolImpl(table_,name_,dataSources_);
		}
		else
		{
			returnValue = new JDBCConnectionPoolImpl(table_,name_,dataSources_);
		}
		return returnValue;
	}

	public static ExecuteQueue getExecuteQueue( WSStats pmiData_, HashMap poolSizes)
	{
		HashMap table_ = null;
		String name_ = null;
		int size = 0;
		ExecuteQueue returnValue = null;
		if(pmiData_==null)
		{
		  returnValue = new ExecuteQueueImpl(new HashMap(),name_,size);
		  return returnValue;
		}
		WSStats stat = pmiData_;
		name_= stat.getName();
		table_ = CynUtils.processData(stat);
		// poolSizes is keyed by stat name; if it maps the queue's name to 50, the size is 50, and
		// a missing name leaves the size at 0.
		Integer poolSize = (Integer)poolSizes.get(name_);
		if(poolSize != null)  //find the queue size
		   size = poolSize.intValue();

		returnValue = new ExecuteQueueImpl(table_,name_,size);
		return returnValue;
	}


	public static EJBMethod getEJBMethod(WSStats pmiData_)
	{
		HashMap table_ = null;
		String name_ = null;
		EJBMethod returnValue =null;
		if(pmiData_ == null)
		{
			returnValue = new EJBMethodImpl(new HashMap(),name_);
			return returnValue;
		}

		// An EJB method carries only its name and flattened stats, with no children.
		name_ = pmiData_.getName();
		table_ = CynUtils.processData(pmiData_);

		returnValue =
			new EJBMethodImpl(table_,name_);
		return returnValue;
	}


	/**
	 * Walks four levels: the array of modules, their components, factory stats named by bean type,
	 * and bean stats. Each bean becomes an EJBComponentImpl with a type code and the methods found
	 * under its "beanModule.methods" stats.
	 */
	public static HashSet getEJBComponent(WSStats [] pmiData_)
	{
		HashMap table_ = null;

		EJBMethod beanMethods_[] = new EJBMethod[0];
		EJBMethod meth = null;
		String name_ = null;
		WSStats [] tsubstats = null;
		WSStats [] asubstats = null;

		HashSet result = new HashSet();
		WSStats [] ws = null;
		// bean type codes: 1001 stateless, 1002 stateful, 1003 entity, 1004 message driven
		int type = 1003;

		// Any exception, including the NullPointerException from a null array argument, ends the
		// walk and returns the components collected so far.
		try
		{
		   asubstats = pmiData_;
		   int i,j,k;
		   WSStats ejbStat = null;
		   WSStats methStat = null;
		   WSStats submethstats = null;
		   WSStats []bstat = null;

		   int n = 0;
		   for(k = 0; k < asubstats.length; k++)
		   {
		       if(!(asubstats[k]==null))
			   {
			     tsubstats = (WSStats[])asubstats[k].getSubStats();
				 //this loop has all of the applications and their components.
			     if(!(tsubstats == null) && tsubstats.length > 0)
			     {
					 for(i = 0; i < tsubstats.length; i++)
			         { 
                       ejbStat = tsubstats[i];
			           if(!(ejbStat == null))
			           {
			              name_ = ejbStat.getName();

                          ws = (WSStats[])ejbStat.getSubStats();  //this is the  ejb factory
						  if(!(ws==null))
     					  {
							 for(n = 0; n < ws.length; n++)
                             {
						       name_ = ws[n].getName();
						       // The factory's name chooses the type code used for every bean
						       // under it.
						       if(name_.equals("ejb.messageDriven"))
									  type = 1004;
						       else if(name_.equals("ejb.entity"))
                                      type = 1003;
						       else if(name_.equals("ejb.stateful"))
                                      type = 1002;
						       else if(name_.equals("ejb.stateless"))
                                      type = 1001;

						       bstat = ws[n].getSubStats();

                               if(!(bstat==null) && (bstat.length >= 1))
         					   {
								   for(j = 0; j < bstat.length; j++)
                                   {
						             // Each bean gets a fresh table and an empty method array, so
						             // nothing from the previous bean is carried into it.
						             table_ = CynUtils.processData(bstat[j]);
						             beanMethods_ = new EJBMethod[0];
				                     name_ = bstat[j].getName();
			                         // When a bean has no method group, it is added with an empty
			                         // method array.
			                         submethstats = bstat[j].getStats("beanModule.methods");

                                     if(submethstats == null)
                                     {
										 result.add(new EJBComponentImpl(table_,name_,beanMethods_,type));
									 }
									 else
									 {
										 WSStats substats [] = (WSStats[])submethstats.getSubStats();

										 if(substats!=null && substats.length > 0)
										 {
											 ArrayList methArr = new ArrayList();
											 for(int p = 0; p < substats.length; p++)
											 {
												 methStat = substats[p];
												 if(!(methStat==null))
												 {
												    // Null method entries are skipped, so the method
												    // array can be shorter than substats.
												    meth = getEJBMethod(methStat);
												    methArr.add(meth);
												 }
											 }
												 beanMethods_ = new EJBMethod[methArr.size()];
												 if(methArr.size() > 0)
													 methArr.toArray(beanMethods_);

                                                 result.add(new EJBComponentImpl(table_,name_,beanMethods_,type));
										 }
						                 else
								         {
									   		 result.add(new EJBComponentImpl(table_,name_,beanMethods_,type));
								         }
									 }

							       }
						       }
					           else
					           {
						          // A factory with no bean stats yields one component built from
						          // the component-level stat ejbStat, with no methods.
						          table_ = CynUtils.processData(ejbStat);
						          beanMethods_ = new EJBMethod[0];
								  result.add(new EJBComponentImpl(table_,name_,beanMethods_,type));
					           }
						   }
                        }
					 }
				  }
                  
               }
		   }
		   }
		   return result;
		}
		catch(Exception wse)
		{
            return result;
		}
	}

	/**
	 * Returns a ConnectorImpl whose child set, exposed through getConnectors, mirrors the sub-stat
	 * tree to any depth by recursion.
	 */
	public static ConnectorImpl getConnector(com.ibm.websphere.pmi.stat.WSStats pmiData_)
	{
		HashMap table_ = null;
		HashSet connectors_ = null;
		String name_ = null;

		ConnectorImpl returnValue = null;

		if(pmiData_ == null)
		{
			returnValue = new ConnectorImpl(new HashMap(),name_,new HashSet());
			return returnValue;
		}

		WSStats stat = pmiData_;
		name_= stat.getName();
		table_ = CynUtils.processData(stat);
		WSStats substats[] = (WSStats[])stat.getSubStats();
		WSStats connStat = null;
		Connector connector = null;
		int i;
		if(!(substats==null) && !(substats.length==0))
		{
			HashSet connArr = new HashSet();
			for (i = 0; i < substats.length; i++)
			{
				connStat = substats[i];
				if(!(connStat == null))
				{
				    // Each non-null sub-stat is built by this same method, so its children become
				    // grandchildren of the returned connector.
				    connector = getConnector(connStat);
			        connArr.add(connector);
				}
			}
    		connectors_ = connArr;
			returnValue = new ConnectorImpl(table_,name_,connectors_);
		}
		else
		{
			returnValue = new ConnectorImpl(table_,name_,connectors_);
		}
		return returnValue;
	}


}
