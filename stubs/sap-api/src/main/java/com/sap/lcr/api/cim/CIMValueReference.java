/*
 * Stand-in for SAP's CIM client API CIMValueReference (SAP's libraries cannot be had here): a reference to an instance (instance name, local or full instance path).
 */
package com.sap.lcr.api.cim;

public class CIMValueReference extends CIMItem {

  ICIMObjRef objRef;

  CIMValueReference(ICIMObjRef anObjRef) {
    objRef = anObjRef;
  }

  public CIMInstancename getInstancename() {
    return objRef.getInstancename();
  }

  public String toString() {
    return objRef.toString();
  }
}
