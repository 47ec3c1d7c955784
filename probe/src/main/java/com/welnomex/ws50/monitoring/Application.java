package com.welnomex.ws50.monitoring;

/**
 * An application deployed on the server, with its web and EJB components.
 */
public interface Application {
}
