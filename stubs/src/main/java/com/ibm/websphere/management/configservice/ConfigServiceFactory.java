/*
 * Stand-in for WebSphere's config service factory (IBM's, not to be had): the configuration of
 * the stand-in server, which load(Properties) builds from the input the host gives. Input lines:
 *   config.ID=TYPE                  a config object, e.g. DataSource, JDBCProvider, HTTPTransport
 *   config.ID.scope=Cell=c:Node=n   where it stands (default: this server, Cell=..:Node=..:Server=..)
 *   config.ID.parent=ID2            the object that holds it (it then stands where ID2 does)
 *   config.ID.ATTR[.SUB]=VALUE      an attribute, or one of a nested object (whole numbers are
 *                                   Integers, true/false Booleans, @ID2 the config object ID2);
 *                                   nested objects numbered 1, 2 ... make a list of them
 *   configIdSeparator=|             what parts a config id (default ':', WebSphere 6 '|')
 *   configtype.TYPE=SUPERTYPE       a type that a query for SUPERTYPE finds too
 * The cell, node and server of this process stand in the configuration as Cell, Node and Server;
 * a config object's id is "cells/c/nodes/n/servers/s" (where it stands), the separator and ID.
 */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.Session;
import com.ibm.ws.pmi.server.PmiRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;

public class ConfigServiceFactory {
    static final String TYPE = "_Websphere_Config_Data_Type";
    static final String ID = "_Websphere_Config_Data_Id";
    static final String NAME = "_Websphere_Config_Data_Display_Name";

    private static final Map<String, ConfigObject> objects = new LinkedHashMap<>();
    private static final Properties supertypes = new Properties();
    private static final Set<Session> sessions = new HashSet<>();
    private static final ConfigService service = new LocalConfigService();
    private static String separator = ":";

    public static ConfigService getConfigService() {
        return service;
    }

    /** Builds the configuration from the input; replaces what an earlier load built. */
    public static synchronized void load(Properties input) throws Exception {
        objects.clear();
        supertypes.clear();
        separator = input.getProperty("configIdSeparator", ":");
        AdminService admin = AdminServiceFactory.getAdminService();
        String serverPath = "Cell=" + admin.getCellName() + ":Node=" + admin.getNodeName() + ":Server=" + admin.getProcessName();
        scope(serverPath);
        for (String key : new TreeSet<>(input.stringPropertyNames())) {
            if (key.startsWith("configtype.")) {
                supertypes.setProperty(key.substring(11), input.getProperty(key));
            } else if (key.startsWith("config.") && key.indexOf('.', 7) == -1 && find(key.substring(7)) == null) {
                add(input, key.substring(7), serverPath);
            }
        }
        for (ConfigObject o : objects.values()) {
            AttributeList resolved = (AttributeList) resolve(o.attributes);
            o.attributes.clear();
            o.attributes.addAll(resolved);
        }
    }

    /** The value with its @ID references made config object names, and its numbered nested objects lists. */
    private static Object resolve(Object value) {
        if (value instanceof String && ((String) value).startsWith("@") && find(((String) value).substring(1)) != null) {
            return find(((String) value).substring(1)).name;
        }
        if (!(value instanceof AttributeList)) {
            return value;
        }
        AttributeList result = new AttributeList();
        ArrayList<Object> numbered = new ArrayList<>();
        for (Object a : (AttributeList) value) {
            Attribute attribute = new Attribute(((Attribute) a).getName(), resolve(((Attribute) a).getValue()));
            result.add(attribute);
            if (attribute.getName().matches("\\d+")) {
                numbered.add(attribute.getValue());
            }
        }
        return numbered.isEmpty() || numbered.size() < result.size() ? result : numbered;
    }

    private static ConfigObject add(Properties input, String id, String serverPath) throws Exception {
        String prefix = "config." + id;
        ConfigObject parent = null;
        String path = input.getProperty(prefix + ".scope", serverPath);
        if (input.getProperty(prefix + ".parent") != null) {
            String parentId = input.getProperty(prefix + ".parent");
            parent = find(parentId);
            if (parent == null) {
                parent = add(input, parentId, serverPath);
            }
            path = parent.path;
        } else {
            parent = scope(path);
        }
        AttributeList attributes = new AttributeList();
        for (String key : new TreeSet<>(input.stringPropertyNames())) {
            if (key.startsWith(prefix + ".") && !key.equals(prefix + ".scope") && !key.equals(prefix + ".parent")) {
                put(attributes, key.substring(prefix.length() + 1), PmiRegistry.value(input.getProperty(key)));
            }
        }
        Object name = get(attributes, "name");
        return create(input.getProperty(prefix), containment(path) + separator + id, name != null ? name.toString() : id, path, parent, attributes);
    }

    private static ConfigObject find(String id) {
        for (ConfigObject o : objects.values()) {
            if (o.idText.endsWith(separator + id)) {
                return o;
            }
        }
        return null;
    }

    /** The Cell, Node or Server object at the containment path, made with those above it if missing. */
    private static ConfigObject scope(String path) throws Exception {
        ConfigObject parent = null;
        String prefix = "";
        for (String segment : path.split(":")) {
            prefix = prefix.length() == 0 ? segment : prefix + ":" + segment;
            String[] kv = segment.split("=", 2);
            ConfigObject o = objects.get(ObjectName.quote(scopeId(prefix)));
            parent = o != null ? o : create(kv[0], scopeId(prefix), kv[1], prefix, parent, new AttributeList());
        }
        return parent;
    }

    private static ConfigObject create(String type, String id, String displayName, String path, ConfigObject parent,
                                       AttributeList attributes) throws Exception {
        Hashtable<String, String> keys = new Hashtable<>();
        keys.put(TYPE, type);
        keys.put(ID, ObjectName.quote(id));
        keys.put(NAME, displayName.matches("[\\w .#/-]*") ? displayName : ObjectName.quote(displayName));
        ConfigObject o = new ConfigObject(new ObjectName("WebSphere", keys), type, id, path, parent, attributes);
        objects.put(keys.get(ID), o);
        return o;
    }

    /** The id of the Cell, Node or Server object at the path, e.g. "cells/c/nodes/n:node.xml#Node". */
    private static String scopeId(String path) {
        String type = path.substring(path.lastIndexOf(':') + 1).split("=", 2)[0];
        return containment(path) + separator + type.toLowerCase() + ".xml#" + type;
    }

    /** "Cell=c:Node=n" becomes "cells/c/nodes/n". */
    private static String containment(String path) {
        StringBuilder result = new StringBuilder();
        for (String segment : path.split(":")) {
            String[] kv = segment.split("=", 2);
            result.append(result.length() > 0 ? "/" : "").append(kv[0].toLowerCase()).append("s/").append(kv[1]);
        }
        return result.toString();
    }

    private static void put(AttributeList list, String name, Object value) {
        int dot = name.indexOf('.');
        if (dot == -1) {
            list.add(new Attribute(name, value));
            return;
        }
        AttributeList nested = (AttributeList) get(list, name.substring(0, dot));
        if (nested == null) {
            nested = new AttributeList();
            list.add(new Attribute(name.substring(0, dot), nested));
        }
        put(nested, name.substring(dot + 1), value);
    }

    private static Object get(AttributeList list, String name) {
        for (Object a : list) {
            if (((Attribute) a).getName().equals(name)) {
                return ((Attribute) a).getValue();
            }
        }
        return null;
    }


    static synchronized boolean contains(String id) {
        return objects.containsKey(id);
    }

    private static boolean isA(String type, String wanted) {
        for (String t = type; t != null; t = supertypes.getProperty(t)) {
            if (t.equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    private static ConfigObject of(ObjectName name) {
        return name == null ? null : objects.get(name.getKeyProperty(ID));
    }

    private static ObjectName[] names(List<ConfigObject> list) {
        ObjectName[] result = new ObjectName[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i).name;
        }
        return result;
    }

    private static class ConfigObject {
        final ObjectName name;
        final String type;
        final String idText;
        final String path;
        final ConfigObject parent;
        final AttributeList attributes;

        ConfigObject(ObjectName name, String type, String idText, String path, ConfigObject parent, AttributeList attributes) {
            this.name = name;
            this.type = type;
            this.idText = idText;
            this.path = path;
            this.parent = parent;
            this.attributes = attributes;
        }
    }

    private static class LocalConfigService implements ConfigService {
        /**
         * Only Cell, Node and Server objects are matched here, by a path that ends with the given
         * one. WebSphere also resolves paths naming other types, such as
         * Node=n:Server=s:JDBCProvider=p.
         */
        public ObjectName[] resolve(Session session, String containmentPath) {
            List<ConfigObject> result = new ArrayList<>();
            synchronized (ConfigServiceFactory.class) {
                sessions.add(session);
                for (ConfigObject o : objects.values()) {
                    if (o.idText.equals(scopeId(o.path)) && (":" + o.path).endsWith(":" + containmentPath)) {
                        result.add(o);
                    }
                }
            }
            return names(result);
        }

        public ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query) {
            List<ConfigObject> result = new ArrayList<>();
            synchronized (ConfigServiceFactory.class) {
                sessions.add(session);
                ConfigObject within = of(scope);
                String type = pattern.getKeyProperty(TYPE);
                String id = pattern.getKeyProperty(ID);
                for (ConfigObject o : objects.values()) {
                    if ((id == null || id.equals(o.name.getKeyProperty(ID))) && (type == null || isA(o.type, type))
                            && (within == null || o.path.equals(within.path) || o.path.startsWith(within.path + ":"))) {
                        result.add(o);
                    }
                }
            }
            return names(result);
        }

        public ObjectName[] getRelationship(Session session, ObjectName object, String relationship) {
            List<ConfigObject> result = new ArrayList<>();
            synchronized (ConfigServiceFactory.class) {
                sessions.add(session);
                ConfigObject holder = of(object);
                for (ConfigObject o : objects.values()) {
                    if (holder != null && o.parent == holder && isA(o.type, relationship)) {
                        result.add(o);
                    }
                }
            }
            return names(result);
        }

        /**
         * includeDefaults is ignored, so only attributes given in the input come back. WebSphere
         * adds the schema's default values when it is true.
         */
        public AttributeList getAttributes(Session session, ObjectName object, String[] names, boolean includeDefaults) {
            AttributeList result = new AttributeList();
            synchronized (ConfigServiceFactory.class) {
                sessions.add(session);
                ConfigObject o = of(object);
                if (o != null) {
                    for (Object a : o.attributes) {
                        if (names == null || java.util.Arrays.asList(names).contains(((Attribute) a).getName())) {
                            result.add(a);
                        }
                    }
                }
            }
            return result;
        }

        public void discard(Session session) {
            synchronized (ConfigServiceFactory.class) {
                sessions.remove(session);
            }
        }

        public String toString() {
            return "ConfigService[" + objects.size() + " objects]";
        }
    }
}
