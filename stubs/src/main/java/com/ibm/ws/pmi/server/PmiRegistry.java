/*
 * Stand-in for WebSphere's PMI service (IBM's, not to be had): the server's MBeans with their
 * attributes and performance statistics, the Perf MBean, and the instrumentation levels.
 * load(Properties) builds them from the input the host gives and registers the MBeans on the
 * platform MBeanServer, where the AdminService finds them. Input lines:
 *   mbean.ID=type=T,name=N          an MBean WebSphere:type=T,name=N,node=..,process=..,Server=..,mbeanIdentifier=ID
 *   mbean.ID.ATTRIBUTE=VALUE        one of its attributes (whole numbers are Integers, true/false Booleans)
 *   pmi.ID=MODULE [TYPE]            its statistics belong to PMI module MODULE; their Stats type (default 0)
 *   stat.ID[/PART...]/STATISTIC=count N | time COUNT TOTAL MIN MAX | range CURRENT LOW HIGH [INTEGRAL]
 *                                   | bounded CURRENT LOW HIGH [INTEGRAL]
 *                                   a statistic of the MBean, or of a part of it (sub-stats by name)
 *   instrumentationLevel=SPEC       the starting level spec of the Perf MBean, e.g. pmi=L
 */
package com.ibm.ws.pmi.server;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.pmi.stat.BoundedRangeStatisticImpl;
import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.MBeanStatDescriptor;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.StatDescriptor;
import com.ibm.websphere.pmi.stat.Statistic;
import com.ibm.websphere.pmi.stat.Stats;
import com.ibm.websphere.pmi.stat.TimeStatisticImpl;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class PmiRegistry {
    private static final List<PmiModule> modules = new ArrayList<>();
    private static final List<ObjectName> registered = new ArrayList<>();
    private static final Map<String, String> levels = new LinkedHashMap<>();

    /** Builds the server's MBeans and statistics from the input; replaces what an earlier load built. */
    public static synchronized void load(Properties input) throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        for (ObjectName name : registered) {
            if (server.isRegistered(name)) {
                server.unregisterMBean(name);
            }
        }
        registered.clear();
        modules.clear();
        levels.clear();
        setInstrumentationLevel(input.getProperty("instrumentationLevel", "pmi=N"), true);

        AdminService admin = AdminServiceFactory.getAdminService();
        String location = ",node=" + admin.getNodeName() + ",process=" + admin.getProcessName() + ",Server=" + admin.getProcessName();
        long now = System.currentTimeMillis();
        for (String key : new TreeSet<>(input.stringPropertyNames())) {
            if (!key.startsWith("mbean.") || key.indexOf('.', 6) != -1) {
                continue;
            }
            String id = key.substring(6);
            ObjectName name = new ObjectName("WebSphere:" + input.getProperty(key) + location + ",mbeanIdentifier=" + id);
            Map<String, Object> attributes = new TreeMap<>();
            for (String attrKey : input.stringPropertyNames()) {
                if (attrKey.startsWith(key + ".")) {
                    attributes.put(attrKey.substring(key.length() + 1), value(input.getProperty(attrKey)));
                }
            }
            register(server, new ComponentMBean(attributes), name);
            String[] pmi = input.getProperty("pmi." + id, "").trim().split("\\s+");
            Stats stats = buildStats(input, "stat." + id + "/", name.getKeyProperty("name"),
                    pmi.length > 1 ? Integer.parseInt(pmi[1]) : 0, now);
            if (stats != null) {
                modules.add(new PmiModule(new DataDescriptor(new String[] { pmi[0], stats.getName() }), name, stats));
            }
        }
        register(server, new PerfMBean(), new ObjectName("WebSphere:type=Perf,name=PerfMBean" + location + ",mbeanIdentifier=PerfMBean"));
    }

    private static void register(MBeanServer server, Object mbean, ObjectName name) throws Exception {
        server.registerMBean(mbean, name);
        registered.add(name);
    }

    /** An input value: a boolean, an int or the text. */
    public static Object value(String text) {
        text = text.trim();
        if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        }
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    /** The Stats tree of the input lines under the prefix; null if there are none. */
    private static Stats buildStats(Properties input, String prefix, String name, int type, long now) {
        List<Statistic> statistics = new ArrayList<>();
        TreeSet<String> parts = new TreeSet<>();
        for (String key : new TreeSet<>(input.stringPropertyNames())) {
            if (key.startsWith(prefix)) {
                String rest = key.substring(prefix.length());
                int slash = rest.indexOf('/');
                if (slash != -1) {
                    parts.add(rest.substring(0, slash));
                } else {
                    statistics.add(statistic(statistics.size() + 1, rest, input.getProperty(key).trim().split("\\s+"), now));
                }
            }
        }
        if (statistics.isEmpty() && parts.isEmpty()) {
            return null;
        }
        List<Stats> subStats = new ArrayList<>();
        for (String part : parts) {
            subStats.add(buildStats(input, prefix + part + "/", part, 0, now));
        }
        return new Stats(name, type, statistics.toArray(new Statistic[0]), subStats.toArray(new Stats[0]));
    }

    private static Statistic statistic(int id, String name, String[] v, long now) {
        if (v[0].equals("count")) {
            return new CountStatisticImpl(id, name, null, now, now, Long.parseLong(v[1]));
        }
        if (v[0].equals("time")) {
            return new TimeStatisticImpl(id, name, null, now, now, Long.parseLong(v[1]), Long.parseLong(v[2]),
                    Long.parseLong(v[3]), Long.parseLong(v[4]));
        }
        double integral = v.length > 4 ? Double.parseDouble(v[4]) : 0;
        if (v[0].equals("range")) {
            return new RangeStatisticImpl(id, name, null, now, now, Long.parseLong(v[1]), Long.parseLong(v[2]),
                    Long.parseLong(v[3]), integral);
        }
        if (v[0].equals("bounded")) {
            return new BoundedRangeStatisticImpl(id, name, null, now, now, Long.parseLong(v[1]), Long.parseLong(v[2]),
                    Long.parseLong(v[3]), integral);
        }
        throw new IllegalArgumentException("unknown kind of statistic " + name + ": " + v[0]);
    }

    /** @return the module instances below the given path */
    public static synchronized DataDescriptor[] listMembers(DataDescriptor dd) {
        List<DataDescriptor> result = new ArrayList<>();
        for (PmiModule module : modules) {
            String[] path = module.getDescriptor().getPath();
            String[] parent = dd.getPath();
            if (path.length > parent.length && java.util.Arrays.equals(parent, java.util.Arrays.copyOf(path, parent.length))) {
                result.add(module.getDescriptor());
            }
        }
        return result.toArray(new DataDescriptor[0]);
    }

    /** @return the item of the module instance at the path, or null */
    public static synchronized ModuleItem findModuleItem(DataDescriptor dd) {
        for (PmiModule module : modules) {
            if (module.getDescriptor().equals(dd)) {
                return new ModuleItem(module);
            }
        }
        return null;
    }

    /** @return the statistics of the MBean, with its parts when recursive; null if it has none */
    public static synchronized Stats getStats(ObjectName mbean, boolean recursive) {
        for (PmiModule module : modules) {
            if (module.getMBeanName().equals(mbean)) {
                Stats s = module.getStats();
                return recursive ? s : new Stats(s.getName(), s.getType(), (Statistic[]) s.getStatistics(), new Stats[0]);
            }
        }
        return null;
    }

    /** @return the statistics of a PMI module (path {"webAppModule"}), with its instances below when recursive; null if it has none */
    public static synchronized Stats getStats(String[] path, boolean recursive) {
        List<Stats> members = new ArrayList<>();
        for (DataDescriptor dd : listMembers(new DataDescriptor(path))) {
            members.add(findModuleItem(dd).getInstance().getStats());
        }
        return members.isEmpty() ? null : new Stats(path[path.length - 1], 0, new Statistic[0],
                recursive ? members.toArray(new Stats[0]) : new Stats[0]);
    }

    /** @return the module instance that holds the statistics of the described MBean, or null */
    public static synchronized PmiModule findPmiModule(MBeanStatDescriptor mbsd) {
        for (PmiModule module : modules) {
            if (module.getMBeanName().equals(mbsd.getObjectName())) {
                return module;
            }
        }
        return null;
    }

    /** Sets the level of an MBean's statistics: the whole server's ("pmi") for an MBean without statistics of its own. */
    public static synchronized void setStatLevel(ObjectName mbean, int level, boolean recursive) {
        String target = "pmi";
        for (PmiModule module : modules) {
            if (module.getMBeanName().equals(mbean)) {
                target = String.join(".", module.getDescriptor().getPath());
            }
        }
        setInstrumentationLevel(target + "=" + level, recursive);
    }

    /**
     * Applies a level spec "module=level:module=level"; recursive, a level replaces those set below
     * its module ("pmi" is the root of all).
     */
    static synchronized void setInstrumentationLevel(String spec, boolean recursive) {
        for (String entry : spec.split(":")) {
            int eq = entry.indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException("bad level spec: " + spec);
            }
            String module = entry.substring(0, eq).trim();
            if (recursive) {
                for (Iterator<String> it = levels.keySet().iterator(); it.hasNext();) {
                    String m = it.next();
                    if (module.equals("pmi") || m.startsWith(module + ".")) {
                        it.remove();
                    }
                }
            }
            levels.put(module, entry.substring(eq + 1).trim());
        }
    }

    static synchronized String getInstrumentationLevelString() {
        StringBuilder spec = new StringBuilder();
        for (Map.Entry<String, String> e : levels.entrySet()) {
            spec.append(spec.length() > 0 ? ":" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return spec.toString();
    }

    /** An MBean of a server component (application, thread pool, data source ...) with read-only attributes. */
    private static class ComponentMBean implements DynamicMBean {
        private final Map<String, Object> attributes;

        ComponentMBean(Map<String, Object> attributes) {
            this.attributes = attributes;
        }

        public Object getAttribute(String name) throws AttributeNotFoundException {
            if (!attributes.containsKey(name)) {
                throw new AttributeNotFoundException(name);
            }
            return attributes.get(name);
        }

        public AttributeList getAttributes(String[] names) {
            AttributeList result = new AttributeList();
            for (String name : names) {
                if (attributes.containsKey(name)) {
                    result.add(new Attribute(name, attributes.get(name)));
                }
            }
            return result;
        }

        public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
            throw new AttributeNotFoundException(attribute.getName() + " is read-only");
        }

        public AttributeList setAttributes(AttributeList list) {
            return new AttributeList();
        }

        public Object invoke(String operation, Object[] params, String[] signature) throws ReflectionException {
            throw new ReflectionException(new NoSuchMethodException(operation));
        }

        public MBeanInfo getMBeanInfo() {
            List<MBeanAttributeInfo> infos = new ArrayList<>();
            for (Map.Entry<String, Object> e : attributes.entrySet()) {
                infos.add(new MBeanAttributeInfo(e.getKey(), e.getValue().getClass().getName(), e.getKey(), true, false, false));
            }
            return new MBeanInfo(getClass().getName(), "server component", infos.toArray(new MBeanAttributeInfo[0]), null, null, null);
        }
    }

    /** The Perf MBean: statistics of several MBeans, or PMI modules, at once, and the instrumentation level. */
    private static class PerfMBean extends ComponentMBean {
        PerfMBean() {
            super(new TreeMap<>());
        }

        public Object invoke(String operation, Object[] params, String[] signature) throws ReflectionException {
            if (operation.equals("getStatsArray")) {
                Object[] names = (Object[]) params[0];
                List<Stats> result = new ArrayList<>();
                for (Object name : names) {
                    boolean recursive = ((Boolean) params[1]).booleanValue();
                    Stats stats = name instanceof StatDescriptor ? getStats(((StatDescriptor) name).getPath(), recursive)
                            : getStats((ObjectName) name, recursive);
                    if (stats != null) {
                        result.add(stats);
                    }
                }
                return result.toArray(new Stats[0]);
            }
            if (operation.equals("getInstrumentationLevelString")) {
                return getInstrumentationLevelString();
            }
            if (operation.equals("setInstrumentationLevel")) {
                setInstrumentationLevel((String) params[0], ((Boolean) params[1]).booleanValue());
                return null;
            }
            return super.invoke(operation, params, signature);
        }

        public MBeanInfo getMBeanInfo() {
            MBeanOperationInfo[] ops = {
                new MBeanOperationInfo("getStatsArray", "statistics of MBeans", null, Stats[].class.getName(), MBeanOperationInfo.INFO),
                new MBeanOperationInfo("getInstrumentationLevelString", "level spec", null, "java.lang.String", MBeanOperationInfo.INFO),
                new MBeanOperationInfo("setInstrumentationLevel", "set level spec", null, "void", MBeanOperationInfo.ACTION) };
            return new MBeanInfo(getClass().getName(), "PMI service", null, null, ops, null);
        }
    }
}
