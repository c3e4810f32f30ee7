/*
 * Stand-in for SAP's CIM client API CIMPropertyArray (SAP's libraries cannot be had here): an array property.
 */
package com.sap.lcr.api.cim;

public class CIMPropertyArray extends CIMItemWAWQ {

  String type;
  CIMValueArray valueArray;

  CIMPropertyArray(String aName, String aType) {
    name = aName;
    type = aType;
  }

  public String getType() {
    return type;
  }

  public CIMValueArray getValueArray() {
    return valueArray;
  }

  public void setValueArray(CIMValueArray aValueArray) {
    valueArray = aValueArray;
  }

  public String toString() {
    return name + "=" + valueArray;
  }
}
