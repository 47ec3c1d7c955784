/*
 * Checks that UpdateOracleJdbcDriverAction points setenv.sh and the managing server chosen by
 * updateVe.was.node and updateVe.was.server at the new Oracle driver jars, and that uninstalling
 * with the bean install returned restores both.
 */
package com.ibm.wsam.update.action.javaaction.custom.changemsjdbc;

import static org.junit.Assert.assertEquals;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.InstallerFixture;

import org.junit.Rule;
import org.junit.Test;

public class UpdateOracleJdbcDriverActionTest {
    @Rule
    public InstallerFixture installer = new InstallerFixture();

    @Test
    public void pointsSetenvAndTheManagingServerAtTheNewDriverAndUninstallRestoresBoth() throws Exception {
        installer.write(installer.product, "bin/setenv.sh", "JDBC_DRIVER_JAR='/old/ojdbc14.jar'");
        installer.profile("msNode ms1 {JDBC_DRIVER_JAR /old/ojdbc14.jar}");
        installer.input.setProperty("ms.oracle.driver.jar", "${ORACLE_JDBC_DRIVER_PATH}/ojdbc6.jar:${ORACLE_JDBC_DRIVER_PATH}/orai18n.jar");
        installer.input.setProperty("ms.oracle.driver.path", "/u01/lib");
        installer.input.setProperty("updateVe.was.node", "msNode");
        installer.input.setProperty("updateVe.was.server", "ms1");

        ActionBean bean = installer.install(new UpdateOracleJdbcDriverAction());
        // In setenv.sh each ${ORACLE_JDBC_DRIVER_PATH} is replaced by ms.oracle.driver.path,
        // giving /u01/lib/ojdbc6.jar:/u01/lib/orai18n.jar inside the quotes.
        assertEquals("JDBC_DRIVER_JAR='/u01/lib/ojdbc6.jar:/u01/lib/orai18n.jar'\n",
                installer.read(installer.product, "bin/setenv.sh"));
        // The server entry keeps the placeholders unexpanded, braced in the profile text, and
        // gains a separate ORACLE_JDBC_DRIVER_PATH entry of /u01/lib.
        assertEquals("msNode ms1 {JDBC_DRIVER_JAR {${ORACLE_JDBC_DRIVER_PATH}/ojdbc6.jar:${ORACLE_JDBC_DRIVER_PATH}/orai18n.jar}"
                + " ORACLE_JDBC_DRIVER_PATH /u01/lib}\n", installer.profile());

        // Uninstall takes the bean that install returned and must put back both the file line and
        // the server's old classpath.
        installer.uninstall(bean);
        assertEquals("JDBC_DRIVER_JAR='/old/ojdbc14.jar'\n", installer.read(installer.product, "bin/setenv.sh"));
        assertEquals("msNode ms1 {JDBC_DRIVER_JAR /old/ojdbc14.jar}\n", installer.profile());
    }
}
