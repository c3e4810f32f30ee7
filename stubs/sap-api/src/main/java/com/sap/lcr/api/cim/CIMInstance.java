/*
 * Stand-in for SAP's CIM client API CIMInstance (SAP's libraries cannot be had here): an instance of a class with its property values.
 */
package com.sap.lcr.api.cim;

public class CIMInstance extends CIMPropertyContainer {

  CIMInstance(String aClassname) {
    name = aClassname;
  }

  public String getClassname() {
    return name;
  }
}
