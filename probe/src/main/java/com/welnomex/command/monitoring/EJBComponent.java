package com.welnomex.command.monitoring;

/**
 * An EJB component of an application.
 */
public interface EJBComponent extends Component {
}
