/*
 * Checks that SetDcBindIp writes dc.bind.hostname into each datacollector properties file, sets
 * each configured server's appserver.rmi.host to that server's own WS_HOST, and keeps a changed
 * server's old value in a per-server backup file.
 */
package com.ibm.wsam.update.action.javaaction.custom.setdcbindip;

import static org.junit.Assert.assertEquals;

import com.ibm.wsam.update.action.javaaction.custom.InstallerFixture;

import org.junit.Rule;
import org.junit.Test;

public class SetDcBindIpTest {
    @Rule
    public InstallerFixture installer = new InstallerFixture();

    @Test
    public void setsTheRmiHostInEachDataCollectorFileAndOnEachConfiguredServer() throws Exception {
        installer.write(installer.product, "etc/datacollector.properties", "java.rmi.server.hostname=old");
        // This file lacks the key, so it must be appended after the existing comment line.
        installer.write(installer.product, "etc/s1.datacollector.properties", "# s1");
        installer.configuredServer("cell 1", "n1", "s1", "WS_HOST=app1.example.test");
        // s2 carries IS_ND, a deployment manager address and credentials while s1 carries only
        // WS_HOST; both must end up updated.
        installer.configuredServer("cell 1", "n2", "s2", "WS_HOST=app2.example.test", "IS_ND=true",
                "DMGR_RMI=dmgr.example.test:9809", "WS_USER=admin", "WS_PASSWORD=secret");
        installer.profile("n1 s1 {}", "n2 s2 {appserver.rmi.host old}");
        installer.input.setProperty("dc.bind.hostname", "dc.example.test");

        installer.install(new SetDcBindIp());
        assertEquals("java.rmi.server.hostname=dc.example.test\n",
                installer.read(installer.product, "etc/datacollector.properties"));
        assertEquals("# s1\njava.rmi.server.hostname=dc.example.test\n",
                installer.read(installer.product, "etc/s1.datacollector.properties"));
        // Each server's host comes from its own WS_HOST, not from dc.bind.hostname.
        assertEquals("n1 s1 {appserver.rmi.host app1.example.test}\nn2 s2 {appserver.rmi.host app2.example.test}\n",
                installer.profile());
        // Only s2 had an old value; the backup name joins cell, node and server with dots, the
        // space in "cell 1" becoming an underscore, and its content lists cell, node, server and
        // the old key=value.
        assertEquals("cell 1\nn2\ns2\nappserver.rmi.host=old\n",
                installer.read(installer.actionDir, "backup.cell_1.n2.s2.setDcBindIp.jacl.txt"));
    }
}
