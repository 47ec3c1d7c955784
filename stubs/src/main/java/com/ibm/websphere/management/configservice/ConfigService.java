/*
 * Stand-in for WebSphere's configuration service (IBM's, not to be had): the config objects of
 * the cell (servers, data sources, transports ...), by type, scope and relationship.
 */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.exception.ConnectorException;

import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;

public interface ConfigService {
    /** @return the Cell, Node or Server objects at a containment path such as "Cell=c:Node=n:Server=s" or its end "Node=n" */
    ObjectName[] resolve(Session session, String containmentPath) throws ConnectorException;

    /** @return the config objects of the pattern's type (or id) within the scope object (anywhere if null) */
    ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query) throws ConnectorException;

    /** @return the config objects of the given type that the object holds */
    ObjectName[] getRelationship(Session session, ObjectName object, String relationship) throws ConnectorException;

    /** @return the named attributes of the object (all if names is null); nested objects are AttributeLists */
    AttributeList getAttributes(Session session, ObjectName object, String[] names, boolean includeDefaults) throws ConnectorException;

    void discard(Session session) throws ConnectorException;
}
