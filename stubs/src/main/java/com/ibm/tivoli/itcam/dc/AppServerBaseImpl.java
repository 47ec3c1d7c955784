/*
 * Stand-in for ITCAM's base class of a monitored application server (the maker's framework,
 * not to be had): the toolkit's JMX engine of the server (no credentials: the stand-in server
 * runs without security) and the list of the files under a folder.
 */
package com.ibm.tivoli.itcam.dc;

import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JMXEngine;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

public class AppServerBaseImpl {
    private final JMXEngine jmxEngine = new JMXEngine(null, null);

    /** Called when the data collector takes the server up; the stand-in has nothing to set up. */
    public void initialize() {
    }

    public JMXEngine getJMXEngineRef() {
        return jmxEngine;
    }

    /** The paths of the files under that folder, all levels down. */
    public Set getFilesInfo(String folder) {
        Set files = new TreeSet();
        addFiles(new File(folder), files);
        return files;
    }

    private void addFiles(File file, Set files) {
        File[] children = file.listFiles();
        if (children == null) {
            if (file.isFile()) {
                files.add(file.getPath());
            }
            return;
        }
        for (int i = 0; i < children.length; i++) {
            addFiles(children[i], files);
        }
    }
}
