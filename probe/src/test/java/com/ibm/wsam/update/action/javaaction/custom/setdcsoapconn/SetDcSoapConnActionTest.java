/*
 * Checks that SetDcSoapConnAction sets the deployment manager SOAP connection on the configured
 * server only when dc.was.connection.type is given, and that uninstall removes what it set.
 */
package com.ibm.wsam.update.action.javaaction.custom.setdcsoapconn;

import static org.junit.Assert.assertEquals;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.InstallerFixture;

import org.junit.Rule;
import org.junit.Test;

public class SetDcSoapConnActionTest {
    @Rule
    public InstallerFixture installer = new InstallerFixture();

    @Test
    public void setsTheDeploymentManagerSoapConnectionOnlyForAConnectionTypeAndUninstallUnsetsIt() throws Exception {
        installer.configuredServer("c1", "n1", "s1");
        installer.profile("n1 s1 {}");
        installer.input.setProperty("dc.was.soap.host", "dmgr.example.test");
        installer.input.setProperty("dc.was.soap.port", "8879");

        // Host and port alone, with no connection type, change nothing.
        installer.install(new SetDcSoapConnAction());
        assertEquals("n1 s1 {}\n", installer.profile());
        // A server already set to RMI is left untouched by both install and uninstall while no
        // type is given.
        installer.profile("n1 s1 {deploymentmgr.connection.type RMI}");
        installer.uninstall(installer.install(new SetDcSoapConnAction()));
        assertEquals("n1 s1 {deploymentmgr.connection.type RMI}\n", installer.profile());
        installer.profile("n1 s1 {}");

        // With a type given, host and port are joined as host:port and the type is written after
        // it.
        installer.input.setProperty("dc.was.connection.type", "SOAP");
        ActionBean bean = installer.install(new SetDcSoapConnAction());
        assertEquals("n1 s1 {deploymentmgr.soap.connection dmgr.example.test:8879 deploymentmgr.connection.type SOAP}\n",
                installer.profile());
        // Uninstall removes both keys, leaving the empty entry.
        installer.uninstall(bean);
        assertEquals("n1 s1 {}\n", installer.profile());
    }
}
