/*
 * Checks that SetMsTmp rewrites the TEMP line of setenv.sh to a shell default that prefers an
 * existing TEMP, then TMP, then /tmp, and that uninstall restores the file exactly, whether
 * install replaced the line or added it.
 */
package com.ibm.wsam.update.action.javaaction.custom.setmstmp;

import static org.junit.Assert.assertEquals;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.InstallerFixture;

import org.junit.Rule;
import org.junit.Test;

public class SetMsTmpTest {
    @Rule
    public InstallerFixture installer = new InstallerFixture();

    @Test
    public void setsTempInSetenvAndUninstallPutsTheOldLinesBack() throws Exception {
        String setenv = "#!/bin/sh\nTEMP=/var/tmp\nexport TEMP\n";
        installer.write(installer.product, "bin/setenv.sh", setenv.split("\n"));
        ActionBean bean = installer.install(new SetMsTmp());
        // Only the TEMP= line changes; the shebang and the export line stay in place.
        assertEquals("#!/bin/sh\nTEMP=${TEMP:-${TMP:-/tmp}}\nexport TEMP\n", installer.read(installer.product, "bin/setenv.sh"));
        installer.uninstall(bean);
        // The whole file must match, so the old line returns in its original position.
        assertEquals(setenv, installer.read(installer.product, "bin/setenv.sh"));

        // no TEMP line: one is added, and uninstall takes it away again
        installer.write(installer.product, "bin/setenv.sh", "#!/bin/sh");
        bean = installer.install(new SetMsTmp());
        // With no TEMP line present, the new line is added at the end of the file.
        assertEquals("#!/bin/sh\nTEMP=${TEMP:-${TMP:-/tmp}}\n", installer.read(installer.product, "bin/setenv.sh"));
        installer.uninstall(bean);
        assertEquals("#!/bin/sh\n", installer.read(installer.product, "bin/setenv.sh"));
    }
}
