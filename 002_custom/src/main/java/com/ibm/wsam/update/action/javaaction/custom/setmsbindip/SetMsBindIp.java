/*
 * Rebinds the management server to the address from the ms.bind.host.name input and keeps what is
 * needed to undo it. prepareInstall edits each listed property file present in etc through
 * updatePropFile, and the BINDING_HOST lines of bin/setenv.sh, recording overwritten properties in
 * oldProps through saveProp and the replaced setenv lines in oldLines. prepareUninstall hands each
 * oldProps entry to restoreFile and writes oldLines back; it does nothing when oldProps is null,
 * as after a run with no address. install, rollbackInstall, uninstall and rollbackUninstall do
 * nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.setmsbindip;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.utils.ScriptFile;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.EnhancedProperties;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SetMsBindIp extends ActionBean
{
	private transient UpdateFileService fs;
	private transient String globalIp; // IP address to change everything to
	private ArrayList oldLines; // holds old BINDING_HOST line, if any
	/**
	 * Each value is a list of {name, previous value} pairs in the order saved; a null previous
	 * value means the property was absent, and restoreFile removes it.
	 */
	private HashMap oldProps; // holds { filename, { prop-name, prop-value } }
	// list of property files to be updated
	private final static Set propFilesSet = new HashSet(
			Arrays.asList(new String[] { "aa1.properties",
					"aa2.properties",
					"aa_deletedata.properties",
					"aa.properties",
					"kl1.properties",
					"kl2.properties",
					"klwd1.properties",
					"klwd2.properties",
					"md.properties",
					"pa.properties",
					"ps1.properties",
					"ps2.properties",
					"sam1.properties" }));

	public void prepareInstall() throws UpdateException
	{
		UpdateContext updateContext = getActionContext().getUpdateContext();
		fs = updateContext.getFileService();

		globalIp = updateContext.getInputProperty("ms.bind.host.name", null);
		if (globalIp == null)
			return;

		oldProps = new HashMap();

		File etcDir = new File(fs.getProductDir() + File.separator + "etc");
		String[] propFiles = etcDir.list(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				return propFilesSet.contains(name);
			}
		});

		// File.list returns null when etc is missing or unreadable; returning here also skips the
		// setenv.sh edit, leaving oldLines null.
		if (propFiles == null)
			return;

		for (int i = 0; i < propFiles.length; i++)
			updatePropFile(fs, "etc" + File.separator + propFiles[i]);

		// update BINDING_HOST in setenv.sh
		ScriptFile setenvFile = new ScriptFile(fs.prepareFileForUpdate("bin"
				+ File.separator + "setenv.sh"));
		oldLines = setenvFile.setEnvVarLines("BINDING_HOST", "BINDING_HOST="
				+ globalIp);
		setenvFile.save();
	}

	private void updatePropFile(UpdateFileService fs, String file)
			throws UpdateException
	{
		String prepareFile = fs.prepareFileForUpdate(file);
		EnhancedProperties props = new EnhancedProperties();
		try
		{
			props.load(prepareFile);

			String bindHost = globalIp;

			// store old props, then update
			String serverHost = props.getProperty("serverHost");
			if (serverHost != null)
			{
				saveProp(file, "serverHost", serverHost);
				props.remove("serverHost");
				if (bindHost == null)
					bindHost = serverHost;
			}

			if (bindHost != null)
			{
				saveProp(file, "am.socket.bindIp", props
						.getProperty("am.socket.bindIp"));
				props.setProperty("am.socket.bindIp", bindHost);
			}

			// The name test looks at the file part alone, so the etc prefix carried in file does
			// not affect it.
			if (new File(file).getName().startsWith("klwd"))
			{
				saveProp(file, "kernel.rfs.host", props
						.getProperty("kernel.rfs.host"));
				props.setProperty("kernel.rfs.host", bindHost);
			}

			props.store(prepareFile);
		}
		catch (IOException e)
		{
			throw new UpdateException("Can't update {0}: {1}", prepareFile, e);
		}
	}

	private void saveProp(String file, String prop, String val)
	{
		// oldProps is keyed by the etc-relative path given to updatePropFile, which restoreFile
		// later passes back to prepareFileForUpdate.
		Object arr = oldProps.get(file);
		if (arr == null)
		{
			arr = new ArrayList();
			oldProps.put(file, arr);
		}
		((ArrayList) arr).add(new String[] { prop, val });
	}

	public void install() throws UpdateException
	{ // no-op
	}

	public void rollbackInstall() throws UpdateException
	{ // no-op
	}

	public void prepareUninstall() throws UpdateException
	{
		UpdateContext updateContext = getActionContext().getUpdateContext();
		fs = updateContext.getFileService();

		if (oldProps == null)
			return;

		Iterator iter = oldProps.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();
			restoreFile(fs, (String) entry.getKey(),
					(ArrayList) entry.getValue());
		}

		// restore old value of BINDING_HOST in setenv.sh
		ScriptFile setenvFile = new ScriptFile(fs.prepareFileForUpdate("bin"
				+ File.separator + "setenv.sh"));
		// Passes back the lines returned by setEnvVarLines on install, so setenv.sh gets its
		// earlier BINDING_HOST lines rather than a fixed value.
		setenvFile.setEnvVarLines("BINDING_HOST", oldLines);
		setenvFile.save();
	}

	private void restoreFile(UpdateFileService fs, String propFile,
			ArrayList propVals) throws UpdateException
	{
		EnhancedProperties props = new EnhancedProperties();
		String prepareFile = fs.prepareFileForUpdate(propFile);
		try
		{
			props.load(prepareFile);

			Iterator iter = propVals.iterator();
			while (iter.hasNext())
			{
				String[] keyVal = (String[]) iter.next();
				if (keyVal[1] == null)
					props.remove(keyVal[0]);
				else
					props.setProperty(keyVal[0], keyVal[1]);
			}

			props.store(prepareFile);
		}
		catch (IOException e)
		{
			throw new UpdateException("Can't update {0}: {1}", prepareFile, e);
		}
	}

	public void uninstall() throws UpdateException
	{ // no-op
	}

	public void rollbackUninstall() throws UpdateException
	{ // no-op
	}
}
