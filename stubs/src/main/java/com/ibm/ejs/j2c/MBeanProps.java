/*
 * Stand-in for WebSphere's connection factory MBean properties (the host's, not to be had): the
 * factory's name is kept private, as the probe reads it through reflection.
 */
package com.ibm.ejs.j2c;

public class MBeanProps {
    private final String name;

    public MBeanProps(String name) {
        this.name = name;
    }

    private String getName() {
        return name;
    }
}
