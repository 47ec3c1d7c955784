/*
 * Stand-in for ITCAM's event agent service provider interface (the maker's framework, not to
 * be had): the name under which the toolkit hands out its native event agent.
 */
package com.ibm.tivoli.itcam.dc.serviceprovider;

public interface IEventAgentServiceProvider {
}
