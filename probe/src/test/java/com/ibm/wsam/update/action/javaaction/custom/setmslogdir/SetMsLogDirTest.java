/*
 * Checks that SetMsLogDir sets LOG_COMMON_DIR in setenv.sh and jlog.common.dir on the managing
 * server named by updateVe.was.node and updateVe.was.server, keeping the server's old value in
 * backup.txt in the action directory. Uninstall restores the server from that backup and deletes
 * the file. Naming a server that is not in the profile makes install throw an UpdateException.
 */
package com.ibm.wsam.update.action.javaaction.custom.setmslogdir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.InstallerFixture;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;

public class SetMsLogDirTest {
    @Rule
    public InstallerFixture installer = new InstallerFixture();

    @Test
    public void setsTheLogDirInSetenvAndOnTheManagingServerAndUninstallRestoresTheServer() throws Exception {
        installer.write(installer.product, "bin/setenv.sh", "LOG_COMMON_DIR=/opt/logs");
        installer.profile("msNode ms1 {jlog.common.dir /opt/logs}");
        installer.input.setProperty("product.log.dir", "/new/logs");
        installer.input.setProperty("updateVe.was.node", "msNode");
        installer.input.setProperty("updateVe.was.server", "ms1");

        ActionBean bean = installer.install(new SetMsLogDir());
        assertEquals("LOG_COMMON_DIR=/new/logs\n", installer.read(installer.product, "bin/setenv.sh"));
        assertEquals("msNode ms1 {jlog.common.dir /new/logs}\n", installer.profile());
        // The backup holds the server's previous value as a key=value line.
        assertEquals("jlog.common.dir=/opt/logs\n", installer.read(installer.actionDir, "backup.txt"));

        installer.uninstall(bean);
        assertEquals("msNode ms1 {jlog.common.dir /opt/logs}\n", installer.profile());
        // The backup file is deleted once uninstall has used it.
        assertFalse(new File(installer.actionDir, "backup.txt").exists());

        // wsadmin fails (no such server): the action fails
        installer.input.setProperty("updateVe.was.server", "ms2");
        try {
            installer.install(new SetMsLogDir());
            // Reaching this line means install returned without throwing.
            fail();
        } catch (UpdateException e) {
            // Only the exception type and its message are checked.
            assertEquals("Failed to update WAS config", e.getMessage());
        }
    }
}
