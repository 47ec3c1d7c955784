package com.welnomex.command.monitoring;

/**
 * A web component of an application.
 */
public interface WebAppComponent extends Component {
}
