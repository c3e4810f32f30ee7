/*
 * Stand-in for SAP's CIM client API CIMPropertyReference (SAP's libraries cannot be had here): a reference property.
 */
package com.sap.lcr.api.cim;

public class CIMPropertyReference extends CIMItemWAWQ {

  CIMValueReference valueReference;

  CIMPropertyReference(String aName, CIMValueReference aValueReference) {
    name = aName;
    valueReference = aValueReference;
  }

  public CIMValueReference getValueReference() {
    return valueReference;
  }

  public String toString() {
    return name + "=" + valueReference;
  }
}
