/*
 * Stand-in for WebSphere's remote config service (IBM's, not to be had): forwards each call to
 * the config service of the server the admin client is connected to, which is this process.
 */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.exception.ConnectorException;

import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * Calls the in-process config service directly and uses the AdminClient only in toString, whereas
 * WebSphere's proxy sends each call through that client to the server it is connected to.
 */
public class ConfigServiceProxy implements ConfigService {
    private final ConfigService target = ConfigServiceFactory.getConfigService();
    private final AdminClient client;

    public ConfigServiceProxy(AdminClient client) {
        this.client = client;
    }

    public ObjectName[] resolve(Session session, String containmentPath) throws ConnectorException {
        return target.resolve(session, containmentPath);
    }

    public ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query) throws ConnectorException {
        return target.queryConfigObjects(session, scope, pattern, query);
    }

    public ObjectName[] getRelationship(Session session, ObjectName object, String relationship) throws ConnectorException {
        return target.getRelationship(session, object, relationship);
    }

    public AttributeList getAttributes(Session session, ObjectName object, String[] names, boolean includeDefaults) throws ConnectorException {
        return target.getAttributes(session, object, names, includeDefaults);
    }

    public void discard(Session session) throws ConnectorException {
        target.discard(session);
    }

    public String toString() {
        return "ConfigServiceProxy[" + client + "]";
    }
}
