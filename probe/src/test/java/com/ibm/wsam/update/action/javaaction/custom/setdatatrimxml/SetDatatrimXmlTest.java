/*
 * Checks that SetDatatrimXml adds the table entries it needs to the two data-trim XML files before
 * their closing tags, without duplicating an entry already present, and that a second install
 * changes nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.setdatatrimxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.wsam.update.action.javaaction.custom.InstallerFixture;

import org.junit.Rule;
import org.junit.Test;

public class SetDatatrimXmlTest {
    @Rule
    public InstallerFixture installer = new InstallerFixture();

    /**
     * Counts non-overlapping occurrences of part; Pattern.quote makes the tags literal, and the
     * limit -1 keeps trailing empty pieces so a match at the very end still counts, e.g.
     * "a<x>b<x>" splits into "a", "b", "" and gives 2.
     */
    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void addsEachMissingTableOnceBeforeTheClosingTag() throws Exception {
        // gc_data is already listed, so the action has to skip it while adding the other five
        // tables.
        installer.write(installer.product, "etc/deletesingletable.xml", "<tableinfo>", "  <table>",
                "    <name>gc_data</name>", "    <idcolumn>request_id</idcolumn>", "  </table>", "</tableinfo>");
        installer.write(installer.product, "etc/deleterelatedtables.xml", "<tableinfo>", "</tableinfo>");

        installer.install(new SetDatatrimXml());
        String single = installer.read(installer.product, "etc/deletesingletable.xml");
        for (String table : new String[] {"request", "volumestat", "gc_data", "memory_data", "portalstats", "portaloverview"}) {
            assertEquals(table, 1, count(single, "<name>" + table + "</name>"));
        }
        // The existing entry stays first and the new entries go before the closing tag.
        assertTrue(single.startsWith("<tableinfo>\n  <table>\n    <name>gc_data</name>"));
        assertTrue(single.endsWith("  </table>\n</tableinfo>\n"));
        String related = installer.read(installer.product, "etc/deleterelatedtables.xml");
        assertEquals(1, count(related, "<name>imsevents</name>"));

        // A second install must leave both files exactly as the first left them.
        installer.install(new SetDatatrimXml());
        assertEquals(single, installer.read(installer.product, "etc/deletesingletable.xml"));
        assertEquals(related, installer.read(installer.product, "etc/deleterelatedtables.xml"));
        // Guards against a second closing tag being appended to the related-tables file.
        assertFalse(related.contains("</tableinfo>\n</tableinfo>"));
    }
}
