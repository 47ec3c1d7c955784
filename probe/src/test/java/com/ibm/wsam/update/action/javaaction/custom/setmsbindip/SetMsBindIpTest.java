/*
 * Checks that SetMsBindIp points BINDING_HOST in setenv.sh and the kl1 and klwd1 kernel properties
 * files at ms.bind.host.name, leaves other.properties alone though it holds the same key, and that
 * uninstall with the returned bean puts every changed value back.
 */
package com.ibm.wsam.update.action.javaaction.custom.setmsbindip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.InstallerFixture;

import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;

public class SetMsBindIpTest {
    @Rule
    public InstallerFixture installer = new InstallerFixture();

    @Test
    public void bindsTheKernelsToTheHostAndUninstallRestoresEveryValue() throws Exception {
        installer.write(installer.product, "bin/setenv.sh", "BINDING_HOST=old");
        installer.write(installer.product, "etc/kl1.properties", "# kernel", "serverHost=old", "am.socket.bindIp=old");
        installer.write(installer.product, "etc/klwd1.properties", "serverHost=old");
        installer.write(installer.product, "etc/other.properties", "serverHost=old");
        installer.input.setProperty("ms.bind.host.name", "ms.example.test");

        ActionBean bean = installer.install(new SetMsBindIp());
        Properties kl1 = installer.props(installer.product, "etc/kl1.properties");
        // In kl1 serverHost is removed, not rewritten, and am.socket.bindIp takes the new host.
        assertNull(kl1.getProperty("serverHost"));
        assertEquals("ms.example.test", kl1.getProperty("am.socket.bindIp"));
        Properties klwd1 = installer.props(installer.product, "etc/klwd1.properties");
        // klwd1 had neither key, so both kernel.rfs.host and am.socket.bindIp are added to it.
        assertEquals("ms.example.test", klwd1.getProperty("kernel.rfs.host"));
        assertEquals("ms.example.test", klwd1.getProperty("am.socket.bindIp"));
        assertEquals("serverHost=old\n", installer.read(installer.product, "etc/other.properties"));
        assertEquals("BINDING_HOST=ms.example.test\n", installer.read(installer.product, "bin/setenv.sh"));

        installer.uninstall(bean);
        kl1 = installer.props(installer.product, "etc/kl1.properties");
        // Uninstall brings back both the removed serverHost and the old bindIp in kl1.
        assertEquals("old", kl1.getProperty("serverHost"));
        assertEquals("old", kl1.getProperty("am.socket.bindIp"));
        // klwd1 is compared as whole text, so the keys install added must be gone entirely, not
        // just emptied.
        assertEquals("serverHost=old\n", installer.read(installer.product, "etc/klwd1.properties"));
        assertEquals("BINDING_HOST=old\n", installer.read(installer.product, "bin/setenv.sh"));
    }
}
