package com.welnomex.ws50.monitoring;

import com.welnomex.command.monitoring.Component;

/**
 * An application deployed on the server, with its web and EJB components.
 */
public interface Application {
	String getName();
	Component[] getComponents();
	com.welnomex.command.monitoring.WebAppComponent[] getWebAppComponents();
	com.welnomex.command.monitoring.EJBComponent[] getEJBComponents();
}
