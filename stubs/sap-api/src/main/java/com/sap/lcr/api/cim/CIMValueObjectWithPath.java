/*
 * Stand-in for SAP's CIM client API CIMValueObjectWithPath (SAP's libraries cannot be had here): an instance with its full path, as associators and references return it.
 */
package com.sap.lcr.api.cim;

public class CIMValueObjectWithPath extends CIMItem {

  CIMInstancepath instancepath;
  CIMInstance instance;

  public CIMValueObjectWithPath(CIMInstancepath anInstancepath, CIMInstance anInstance) {
    instancepath = anInstancepath;
    instance = anInstance;
  }

  public CIMInstancepath getInstancepath() {
    return instancepath;
  }

  public CIMInstance getInstance() {
    return instance;
  }
}
