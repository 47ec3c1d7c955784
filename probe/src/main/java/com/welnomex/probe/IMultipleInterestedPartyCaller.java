package com.welnomex.probe;

/**
 * What a hook does for each interested party when it tells more than one of an event
 * (see {@link ProbeController#traverseProbeInterestedParties}).
 */
public interface IMultipleInterestedPartyCaller {

    void nextInterestedParty(IProbeInterestedParty nextParty);
}
