package com.ibm.wsam.update.action.javaaction.custom.setdcbindip;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.action.javaaction.custom.utils.Dc;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.EnhancedProperties;
import com.ibm.wsam.update.utils.FilePattern;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public class SetDcBindIp extends ActionBean {
    /**
     * Value that updatePropFile writes; null there means remove the key. prepareUninstall reuses
     * this field to carry each saved previous value into updatePropFile.
     */
    private transient String dcBindHost;
    private ArrayList dcProps; // holds pairs { prop-file-name, previous
                                // java.rmi.server.hostname }

 @Override
 public void prepareInstall() throws UpdateException {
  UpdateContext updateContext = getActionContext().getUpdateContext();
  UpdateFileService fs = updateContext.getFileService();
  dcProps = new ArrayList();

  // With no dc.bind.hostname input nothing is edited and dcProps stays empty, so prepareUninstall
  // has nothing to restore.
  dcBindHost = updateContext.getInputProperty("dc.bind.hostname", null);
  if (dcBindHost == null)
   return;

  // First, update etc/datacollector.properties
  updatePropFile(fs, "etc" + File.separator
    + "datacollector.properties");
  // Then grab and update all etc/*.datacollector.properties files
  FilePattern propFiles = new FilePattern(
    "etc/*.datacollector.properties");
  ArrayList matches = propFiles.findMatchingFies(fs.getProductDir());
  Iterator iter = matches.iterator();
  while (iter.hasNext()) {
   updatePropFile(fs, (String) iter.next());
  }
 }

 private void updatePropFile(UpdateFileService fs, String file)
   throws UpdateException {
  try {
   EnhancedProperties props = new EnhancedProperties();
   String updateFile = fs.prepareFileForUpdate(file);
   props.load(updateFile);
   // save previous value to use in uninstall
   dcProps.add(new String[] { file,
     props.getProperty("java.rmi.server.hostname") });
   if (dcBindHost == null)
    props.remove("java.rmi.server.hostname");
   else
    props.setProperty("java.rmi.server.hostname", dcBindHost);
   props.store(updateFile);
  }
  catch (IOException e) {
   throw new UpdateException("Failed to update file {0}: {1}", file,
     e);
  }
 }

 @Override
 public void install() throws UpdateException {

  Dc.GetArgs getArgs = new Dc.GetArgs() {
   public ArrayList getArgs(Properties dcInput) {
    ArrayList args = new ArrayList();
    args.add("appserver.rmi.host="
      + dcInput.getProperty("WS_HOST"));
    return args;
   }
  };
  runJacl(getArgs);
 }

 private void runJacl(Dc.GetArgs getArgs) throws UpdateException {
  ActionContext actionContext = getActionContext();
  UpdateContext updateContext = actionContext.getUpdateContext();
  updateContext.getInputProperties();

  String jaclScript = actionContext.getActionDir() + "/setDcBindIp.jacl";
  Dc.runJacl(actionContext, jaclScript, getArgs);
 }

 public void rollbackInstall() throws UpdateException {
  // no-op
 }

 public void prepareUninstall() throws UpdateException {

  UpdateFileService fs = getActionContext().getUpdateContext()
    .getFileService();

  if (dcProps == null)
   return;

  // Restore properties which got updated on install.
  // If a file was deleted, skip it.
  Iterator iter = new ArrayList(dcProps).iterator();
  while (iter.hasNext()) {
   String pair[] = (String[]) iter.next();
   String file = pair[0];
   if (!new File(file).exists()) {
    continue;
   }
   dcBindHost = pair[1];
   updatePropFile(fs, file);

  }
 }

 public void uninstall() throws UpdateException {
  // no-op
 }

 public void rollbackUninstall() throws UpdateException {
  // no-op
 }
}
