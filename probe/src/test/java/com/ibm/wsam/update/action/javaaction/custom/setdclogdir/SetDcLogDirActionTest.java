/*
 * Checks that SetDcLogDirAction writes the log directory into config_dc/dcInputs.txt and sets it
 * on each configured server under two keys, that uninstall removes those keys, and that without
 * product.log.dir the directory already in dcInputs.txt is used.
 */
package com.ibm.wsam.update.action.javaaction.custom.setdclogdir;

import static org.junit.Assert.assertEquals;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.InstallerFixture;

import org.junit.Rule;
import org.junit.Test;

public class SetDcLogDirActionTest {
    @Rule
    public InstallerFixture installer = new InstallerFixture();

    @Test
    public void setsTheLogDirForTheDataCollectorsAndUninstallUnsetsItOnTheServers() throws Exception {
        installer.write(installer.product, "config_dc/dcInputs.txt", "# inputs", "LOG_COMMON_DIR=/dc/logs");
        installer.configuredServer("c1", "n1", "s1");
        installer.profile("n1 s1 {other x}");
        installer.input.setProperty("product.log.dir", "/new/logs");

        ActionBean bean = installer.install(new SetDcLogDirAction());
        assertEquals("# inputs\nLOG_COMMON_DIR=/new/logs\n", installer.read(installer.product, "config_dc/dcInputs.txt"));
        // Both keys are appended after the server's existing entry, each holding the same
        // directory.
        assertEquals("n1 s1 {other x CCLOG_COMMON_DIR /new/logs jlog.common.dir /new/logs}\n", installer.profile());
        installer.uninstall(bean);
        // Uninstall leaves the server with only its original entry, as before install.
        assertEquals("n1 s1 {other x}\n", installer.profile());

        // without product.log.dir the value already in dcInputs.txt is kept and set on the servers
        installer.input.clear();
        // The file is written again because the first install changed it to /new/logs.
        installer.write(installer.product, "config_dc/dcInputs.txt", "LOG_COMMON_DIR=/dc/logs");
        installer.install(new SetDcLogDirAction());
        assertEquals("LOG_COMMON_DIR=/dc/logs\n", installer.read(installer.product, "config_dc/dcInputs.txt"));
        assertEquals("n1 s1 {other x CCLOG_COMMON_DIR /dc/logs jlog.common.dir /dc/logs}\n", installer.profile());
    }
}
