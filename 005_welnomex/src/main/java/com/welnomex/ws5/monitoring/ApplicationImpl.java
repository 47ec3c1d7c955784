/*
 * Groups an application's name with its EJB and web component sets, which are kept by reference,
 * plus a merged set that backs getComponents.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.command.monitoring.Component;
import com.welnomex.command.monitoring.EJBComponent;
import com.welnomex.command.monitoring.WebAppComponent;
import com.welnomex.ws50.monitoring.Application;

import java.util.HashSet;
import java.util.Set;

public class ApplicationImpl implements Application {

	private String name_ = null;
	private Set    webComponents_ = null;
	private Set    ejbComponents_ = null;
	/**
	 * Filled once in the constructor, so components added to the passed sets later show up in the
	 * typed getters but not in getComponents; elements that are equal across both sets appear
	 * once.
	 */
	private Set    components_ = new HashSet();

	public ApplicationImpl(String name, Set ejbComps, Set webComps ) {
		name_ = name;
		ejbComponents_ = ejbComps;
		webComponents_ = webComps;
		if (ejbComponents_ != null){
			components_.addAll(ejbComponents_);
		}
		if (webComponents_ != null){
			components_.addAll(webComponents_);
		}
	}

	public String getName()
	{
		return this.name_;
	}

	public Component[] getComponents()
	{
		Component[] comps = new Component[components_.size()];
		components_.toArray(comps);
		return comps;
	}

	public WebAppComponent[] getWebAppComponents()
	{
		// A null set yields an empty array; an element that is not a WebAppComponentImpl makes
		// toArray throw ArrayStoreException.
		if (webComponents_ ==  null){
			return new com.welnomex.ws50.monitoring.WebAppComponent[0];
		}
		WebAppComponentImpl[] impls = new WebAppComponentImpl[webComponents_.size()];
		webComponents_.toArray(impls);
		return (WebAppComponent[]) impls;
	}

	public EJBComponent[] getEJBComponents()
	{
		// Same rules as getWebAppComponents, applied to the EJB set and EJBComponentImpl.
		if (ejbComponents_ == null){
			return new com.welnomex.ws50.monitoring.EJBComponent[0];
		}
		EJBComponentImpl[] impls = new EJBComponentImpl[ejbComponents_.size()];
		ejbComponents_.toArray(impls);
		return (EJBComponent[]) impls;
	}
}
