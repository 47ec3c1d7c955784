/*
 * Stand-in for WebSphere's Server MBean (a host program, not rebuilt): read-only attributes
 * (name, serverVersion, deployedObjects, ... as the host gives them) and the server's state
 * notifications ("j2ee.state.running", "j2ee.state.stopped"), sent when the host changes state.
 */
package com.ibm.ws.management;

import java.util.Iterator;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

/**
 * Exposes the host's attribute map as read-only MBean attributes and turns each stateChanged call
 * into a notification, numbered from 1.
 */
public class Server extends NotificationBroadcasterSupport implements DynamicMBean {
    private final Map attributes;
    private long sequence = 0;

    public Server(Map attributes) {
        this.attributes = attributes;
    }

    /** The server enters that state: its listeners get a notification of that type. */
    public void stateChanged(String state) {
        sendNotification(new Notification(state, this, ++sequence, System.currentTimeMillis(), "Server " + attributes.get("name") + ": " + state));
    }

    public Object getAttribute(String name) throws AttributeNotFoundException {
        if (!attributes.containsKey(name)) {
            throw new AttributeNotFoundException(name);
        }
        return attributes.get(name);
    }

    public AttributeList getAttributes(String[] names) {
        AttributeList list = new AttributeList();
        for (int i = 0; i < names.length; i++) {
            if (attributes.containsKey(names[i])) {
                list.add(new Attribute(names[i], attributes.get(names[i])));
            }
        }
        return list;
    }

    public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
        throw new AttributeNotFoundException(attribute.getName() + " is read-only");
    }

    public AttributeList setAttributes(AttributeList list) {
        return new AttributeList();
    }

    public Object invoke(String operation, Object[] params, String[] signature) {
        // Every operation throws here, whereas WebSphere's Server MBean offers operations such as
        // stop and restart.
        throw new UnsupportedOperationException(operation);
    }

    public MBeanInfo getMBeanInfo() {
        MBeanAttributeInfo[] infos = new MBeanAttributeInfo[attributes.size()];
        Iterator it = attributes.entrySet().iterator();
        for (int i = 0; it.hasNext(); i++) {
            Map.Entry e = (Map.Entry) it.next();
            infos[i] = new MBeanAttributeInfo((String) e.getKey(), e.getValue() == null ? "java.lang.String" : e.getValue().getClass().getName(), "", true, false, false);
        }
        MBeanNotificationInfo states = new MBeanNotificationInfo(new String[] {"j2ee.state.running", "j2ee.state.stopped"}, Notification.class.getName(), "server state");
        return new MBeanInfo(getClass().getName(), "WebSphere application server", infos, null, null, new MBeanNotificationInfo[] {states});
    }
}
