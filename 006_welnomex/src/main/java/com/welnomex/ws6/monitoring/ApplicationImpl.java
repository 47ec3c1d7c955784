/*
 * Holds a named application with its EJB and web-app component sets, and returns them as typed
 * arrays. The constructor merges both sets once into a combined set for getComponents, while the
 * per-kind getters read the passed-in sets directly. So elements added to those sets after
 * construction appear in the per-kind getters but not in getComponents.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.command.monitoring.Component;
import com.welnomex.command.monitoring.EJBComponent;
import com.welnomex.command.monitoring.WebAppComponent;
import com.welnomex.ws50.monitoring.Application;

import java.util.HashSet;
import java.util.Set;

public class ApplicationImpl implements Application
{
	public static final String COPYRIGHT =
    	"Licensed Materials - Property of IBM\n\n" +
    	"\n" +
    	"(C) Copyright IBM Corp. 2005 All Rights Reserved.\n\n" +
    	"US Government Users Restricted Rights - Use, duplication or\n" +
    	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
    	"@(#)49   1.3   ppe.probe/src/java/com/welnomex/ws6/monitoring/ApplicationImpl.java, am_ppe.probe, claret, 20050105010003 12/30/04 12:36:34\n";

	private String name_;
	private Set webComponents_;
	private Set ejbComponents_;
	/**
	 * Union of both kinds. Because it is a HashSet, an object present in both inputs is kept once,
	 * so its size can be smaller than the two input sizes added together.
	 */
	private Set components_ = new HashSet();


	public ApplicationImpl(String name, Set ejbComps, Set webComps)
	{
		name_ = name;
		ejbComponents_ = ejbComps;
		webComponents_ = webComps;
		// Either input set may be null and then contributes nothing to the union.
		if(ejbComponents_!= null)
			components_.addAll(ejbComponents_);
		if(webComponents_ != null)
			components_.addAll(webComponents_);
		
	}

	public String getName()
	{
		return name_;
	}


	public Component[] getComponents()
	{
		// The array is presized, so toArray fills this same array rather than allocating one; an
		// empty union yields a zero-length array.
		Component[] comps = new Component[components_.size()];
		components_.toArray(comps);
		return comps;
	}

	public WebAppComponent[] getWebAppComponents()
	{
		// Returns an empty array instead of null when no web set was given.
		if(webComponents_ == null)
			return new com.welnomex.ws50.monitoring.WebAppComponent[0];

		// Every element must be a WebAppComponentImpl, or toArray throws ArrayStoreException; the
		// same rule holds for EJBComponentImpl below.
		WebAppComponentImpl[] impls = new WebAppComponentImpl[webComponents_.size()];
		webComponents_.toArray(impls);
		return impls;
	}

	public EJBComponent[] getEJBComponents()
	{
		if(ejbComponents_ == null)
			return new com.welnomex.ws50.monitoring.EJBComponent[0];
		EJBComponentImpl[] impls = new EJBComponentImpl[ejbComponents_.size()];
		ejbComponents_.toArray(impls);
		return impls;
	}


}
