/*
 * Stand-in for SAP's CIM client API CIMValueNamedInstance (SAP's libraries cannot be had here): an instance with its name, as enumerateInstances returns it.
 */
package com.sap.lcr.api.cim;

public class CIMValueNamedInstance extends CIMItem {

  CIMInstancename instancename;
  CIMInstance instance;

  public CIMValueNamedInstance(CIMInstancename anInstancename, CIMInstance anInstance) {
    instancename = anInstancename;
    instance = anInstance;
  }

  public CIMInstancename getInstancename() {
    return instancename;
  }

  public CIMInstance getInstance() {
    return instance;
  }
}
