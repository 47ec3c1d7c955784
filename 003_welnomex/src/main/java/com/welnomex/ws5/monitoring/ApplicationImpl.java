package com.welnomex.ws5.monitoring;

import com.welnomex.command.monitoring.Component;
import com.welnomex.command.monitoring.EJBComponent;
import com.welnomex.command.monitoring.WebAppComponent;
import com.welnomex.ws50.monitoring.Application;

import java.util.HashSet;
import java.util.Set;

public class ApplicationImpl implements Application {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example\n\n\n"
      + "(C) Copyright Example Corp. 2005 All Rights Reserved.\n\n" + "US Government Users Restricted Rights - " + "Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule "
      + "Contract with Example Corp.\n\n" + "@(#)49   1.5   ppe.probe/src/java/com/welnomex/ws5/monitoring/ApplicationImpl.java, am_ppe.probe, itcam6, 12032007140000 "
      + "6/30/05 20:30:53\n";

  private String name_ = null;

  private Set webComponents_ = null;
  private Set ejbComponents_ = null;

  private Set components_ = new HashSet();

  public ApplicationImpl(String name, Set ejbComps, Set webComps) {
    name_ = name;

    ejbComponents_ = ejbComps;
    webComponents_ = webComps;

    // combine EJB and Web components

    if (ejbComponents_ != null)
      components_.addAll(ejbComponents_);

    if (webComponents_ != null)
      components_.addAll(webComponents_);
  }

  /**
   * return the name of this Application.
   * 
   * @return the name of this Application.
   */
  public String getName() {
    return name_;
  } // end-getName()

  /**
   * return the Components associated with this Application.
   * 
   * @return the Components associated with this Application.
   */
  public Component[] getComponents() {
    Component[] comps = new Component[components_.size()];
    components_.toArray(comps);

    return comps;
  } // end-getComponents()

  /**
   * return the WebAppComponents associated with this Application.
   * 
   * @return the WebAppComponents associated with this Application.
   */
  public WebAppComponent[] getWebAppComponents() {
    if (webComponents_ == null) {
      return (WebAppComponent[]) new com.welnomex.ws50.monitoring.WebAppComponent[0];
    }

    WebAppComponentImpl[] impls = new WebAppComponentImpl[webComponents_.size()];
    webComponents_.toArray(impls);

    return (WebAppComponent[]) impls;
  } // end-getWebAppComponents()

  /**
   * return the EJBComponents associated with this Application.
   * 
   * @return the EJBComponents associated with this Application.
   */
  public EJBComponent[] getEJBComponents() {
    if (ejbComponents_ == null) {
      return (EJBComponent[]) new com.welnomex.ws50.monitoring.EJBComponent[0];
    }

    EJBComponentImpl[] impls = new EJBComponentImpl[ejbComponents_.size()];
    ejbComponents_.toArray(impls);

    return (EJBComponent[]) impls;
  } // end-getEJBComponents()
}
