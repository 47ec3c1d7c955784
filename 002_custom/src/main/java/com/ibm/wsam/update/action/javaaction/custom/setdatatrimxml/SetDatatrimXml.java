/*
 * Adds trim entries for known tables to etc/deletesingletable.xml and etc/deleterelatedtables.xml
 * when they are not already listed. For each file it reads all lines and copies everything before
 * the first line equal to "</tableinfo>". It then appends a <table> block for each table name
 * TokenFinder does not report among the old lines, in a fixed order. Finally it re-adds the
 * closing line and writes the file back. Only prepareInstall edits anything. prepareUninstall just
 * passes both files to the file service, and the remaining phases do nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.setdatatrimxml;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.utils.TextFile;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.TokenFinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Adds missing table entries to the data trim configuration files
 * deletesingletable.xml and deleterelatedtables.xml.
 */
public class SetDatatrimXml extends ActionBean {

	public void prepareInstall() throws UpdateException {
		UpdateContext updateContext = getActionContext().getUpdateContext();
		UpdateFileService fs = updateContext.getFileService();

		//////////////
		// deletesingletable.xml
		//////////////
		TextFile deletesingletable = new TextFile(fs.prepareFileForUpdate("etc" + File.separator + "deletesingletable.xml"));
		ArrayList oldLines = deletesingletable.readLines();
		ArrayList newLines = new ArrayList();
		// The closing line must match "</tableinfo>" exactly, with no leading or trailing spaces.
		// If no line matches, indexOf gives -1 and subList throws. Any lines after the closing
		// line are not copied to the output.
		int lastbutone = oldLines.indexOf("</tableinfo>");
		newLines.addAll(oldLines.subList(0, lastbutone));

		// Each block is added only when its table name is not found in the old lines, so running
		// this again on an updated file adds nothing. For example, if request and volumestat are
		// already listed, only the gc_data, memory_data, portalstats and portaloverview blocks are
		// appended, in that order.
		if (!TokenFinder.isTokenAvailable("request", oldLines, true)) {
			newLines.add("  <table>");
			newLines.add("    <name>request</name>");
			newLines.add("    <daystokeep>7</daystokeep>");
			newLines.add("    <!-- timestamp column name -->");
			newLines.add("    <columnname>end_time</columnname>");
			newLines.add("    <!-- The format of startdate and enddate is mm/dd/yy hh:mm:ss. -->");
			newLines.add("    <startdate></startdate>");
			newLines.add("    <enddate></enddate>");
			newLines.add("    <!-- If a user would like to trim data based on appserver, then use adminserver and appserver elements -->");
			newLines.add("    <adminserver></adminserver>");
			newLines.add("    <appserver></appserver>");
			// Only the request entry has an idcolumn; the other blocks here name just a timestamp
			// column and the probeid server column.
			newLines.add("    <idcolumn>request_id</idcolumn>");
			newLines.add("    <serverid>probeid</serverid>");
			newLines.add("    <delayinterval>5</delayinterval>");
			newLines.add("  </table>");
		}

		// volumestat, gc_data and memory_data use current_time as their timestamp column, while
		// portalstats and portaloverview use currenttime.
		if (!TokenFinder.isTokenAvailable("volumestat", oldLines, true)) {
			newLines.add("  <table>");
			newLines.add("    <name>volumestat</name>");
			newLines.add("    <daystokeep>7</daystokeep>");
			newLines.add("    <!-- timestamp column name -->");
			newLines.add("    <columnname>current_time</columnname>");
			newLines.add("    <!-- The format of startdate and enddate is mm/dd/yy hh:mm:ss. -->");
			newLines.add("    <startdate></startdate>");
			newLines.add("    <enddate></enddate>");
			newLines.add("    <!-- If a user would like to trim data based on appserver, then use adminserver and appserver elements -->");
			newLines.add("    <adminserver></adminserver>");
			newLines.add("    <appserver></appserver>");
			newLines.add("    <serverid>probeid</serverid>");
			newLines.add("    <delayinterval>5</delayinterval>");
			newLines.add("  </table>");
		}

		if (!TokenFinder.isTokenAvailable("gc_data", oldLines, true)) {
			newLines.add("  <table>");
			newLines.add("    <name>gc_data</name>");
			newLines.add("    <daystokeep>7</daystokeep>");
			newLines.add("    <!-- timestamp column name -->");
			newLines.add("    <columnname>current_time</columnname>");
			newLines.add("    <!-- The format of startdate and enddate is mm/dd/yy hh:mm:ss. -->");
			newLines.add("    <startdate></startdate>");
			newLines.add("    <enddate></enddate>");
			newLines.add("    <!-- If a user would like to trim data based on appserver, then use adminserver and appserver elements -->");
			newLines.add("    <adminserver></adminserver>");
			newLines.add("    <appserver></appserver>");
			newLines.add("    <serverid>probeid</serverid>");
			newLines.add("    <delayinterval>5</delayinterval>");
			newLines.add("  </table>");
		}

		if (!TokenFinder.isTokenAvailable("memory_data", oldLines, true)) {
			newLines.add("  <table>");
			newLines.add("    <name>memory_data</name>");
			newLines.add("    <daystokeep>7</daystokeep>");
			newLines.add("    <!-- timestamp column name -->");
			newLines.add("    <columnname>current_time</columnname>");
			newLines.add("    <!-- The format of startdate and enddate is mm/dd/yy hh:mm:ss. -->");
			newLines.add("    <startdate></startdate>");
			newLines.add("    <enddate></enddate>");
			newLines.add("    <!-- If a user would like to trim data based on appserver, then use adminserver and appserver elements -->");
			newLines.add("    <adminserver></adminserver>");
			newLines.add("    <appserver></appserver>");
			newLines.add("    <serverid>probeid</serverid>");
			newLines.add("    <delayinterval>5</delayinterval>");
			newLines.add("  </table>");
		}

		if (!TokenFinder.isTokenAvailable("portalstats", oldLines, true)) {
			newLines.add("  <table>");
			newLines.add("    <name>portalstats</name>");
			newLines.add("    <daystokeep>7</daystokeep>");
			newLines.add("    <!-- timestamp column name -->");
			newLines.add("    <columnname>currenttime</columnname>");
			newLines.add("    <!-- The format of startdate and enddate is mm/dd/yy hh:mm:ss. -->");
			newLines.add("    <startdate></startdate>");
			newLines.add("    <enddate></enddate>");
			newLines.add("    <!-- If a user would like to trim data based on appserver, then use adminserver and appserver elements -->");
			newLines.add("    <adminserver></adminserver>");
			newLines.add("    <appserver></appserver>");
			newLines.add("    <serverid>probeid</serverid>");
			newLines.add("    <delayinterval>5</delayinterval>");
			newLines.add("  </table>");
		}
		
		if (!TokenFinder.isTokenAvailable("portaloverview", oldLines, true)) {
			newLines.add("  <table>");
			newLines.add("    <name>portaloverview</name>");
			newLines.add("    <daystokeep>7</daystokeep>");
			newLines.add("    <!-- timestamp column name -->");
			newLines.add("    <columnname>currenttime</columnname>");
			newLines.add("    <!-- The format of startdate and enddate is mm/dd/yy hh:mm:ss. -->");
			newLines.add("    <startdate></startdate>");
			newLines.add("    <enddate></enddate>");
			newLines.add("    <!-- If a user would like to trim data based on appserver, then use adminserver and appserver elements -->");
			newLines.add("    <adminserver></adminserver>");
			newLines.add("    <appserver></appserver>");
			newLines.add("    <serverid>probeid</serverid>");
			newLines.add("    <delayinterval>5</delayinterval>");
			newLines.add("  </table>");
		}
		
		// The saved closing line goes after all new blocks, so they end up inside the tableinfo
		// element.
		newLines.add(oldLines.get(lastbutone));
		deletesingletable.writeLines(newLines);
		// After the first file is written its lists are emptied; both variables are then pointed
		// at the second file's data.
		oldLines.clear();
		newLines.clear();

		////////////
		// deleterelatedtables.xml
		////////////
		TextFile deleterelatedtables = new TextFile(fs.prepareFileForUpdate("etc" + File.separator + "deleterelatedtables.xml"));
		oldLines = deleterelatedtables.readLines();
		newLines = new ArrayList();
		// The second file has the same rule: the closing line must match exactly, and lines after
		// it are not carried over.
		lastbutone = oldLines.indexOf("</tableinfo>");
		newLines.addAll(oldLines.subList(0, lastbutone));

		// The check looks for imsevents, which in the added block appears only under relatedtables
		// of a request entry. That entry uses a 15 delay interval and imsevents' starttime column.
		if (!TokenFinder.isTokenAvailable("imsevents", oldLines, true)) {
			newLines.add("  <table>");
			newLines.add("      <name>request</name>");
			newLines.add("      <daystokeep>7</daystokeep>");
			newLines.add("      <!-- timestamp column name -->");
			newLines.add("      <columnname>end_time</columnname>");
			newLines.add("      <!-- The format of startdate and enddate is mm/dd/yy hh:mm:ss. -->");
			newLines.add("      <startdate></startdate>");
			newLines.add("      <enddate></enddate>");
			newLines.add("      <!-- If a user would like to trim data based on appserver, then use adminserver and appserver elements -->");
			newLines.add("      <adminserver></adminserver>");
			newLines.add("      <appserver></appserver>");
			newLines.add("      <idcolumn>request_id</idcolumn>");
			newLines.add("  \t<delayinterval>15</delayinterval>");
			newLines.add("      <relatedtables>");
			newLines.add("        <name>imsevents</name>");
			newLines.add("        <columnname>starttime</columnname>");
			newLines.add("      </relatedtables>");
			newLines.add("    </table>");
			
		}

		// The closing line is written back after the optional block so that block stays inside
		// tableinfo.
		newLines.add(oldLines.get(lastbutone));
		deleterelatedtables.writeLines(newLines);
	}

	/**
	 * Nothing to do here; all editing of the two files happens in prepareInstall.
	 */
	public void install() throws UpdateException {
	}

	public void rollbackInstall() throws UpdateException {
	}

	/**
	 * Both files are passed to prepareFileForUpdate, as in prepareInstall, but their contents are
	 * not changed here.
	 */
	public void prepareUninstall() throws UpdateException {
		UpdateContext updateContext = getActionContext().getUpdateContext();
		UpdateFileService fs = updateContext.getFileService();
		fs.prepareFileForUpdate("etc" + File.separator + "deletesingletable.xml");
		fs.prepareFileForUpdate("etc" + File.separator + "deleterelatedtables.xml");
	}
	
	/**
	 * Nothing to do at uninstall; prepareUninstall has already passed both files to the file
	 * service.
	 */
	public void uninstall() throws UpdateException {
	}

	public void rollbackUninstall() throws UpdateException {
	}

}
