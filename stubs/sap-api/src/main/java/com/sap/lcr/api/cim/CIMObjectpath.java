/*
 * Stand-in for SAP's CIM client API CIMObjectpath (SAP's libraries cannot be had here): the path of an instance or, with no keys, of a class.
 */
package com.sap.lcr.api.cim;

public class CIMObjectpath extends CIMItem implements ICIMObjRef {

  CIMInstancepath instancepath;
  String classpath;

  public CIMObjectpath(CIMInstancepath anInstancepath) {
    instancepath = anInstancepath;
  }

  CIMObjectpath(String aClasspath) {
    classpath = aClasspath;
  }

  /** The instance path; null for a class path. */
  public CIMInstancepath getInstancepath() {
    return instancepath;
  }

  public CIMInstancename getInstancename() {
    return instancepath == null ? null : instancepath.getInstancename();
  }

  public String toString() {
    return instancepath == null ? classpath : instancepath.toString();
  }
}
