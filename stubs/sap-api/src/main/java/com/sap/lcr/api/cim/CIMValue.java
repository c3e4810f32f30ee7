/*
 * Stand-in for SAP's CIM client API CIMValue (SAP's libraries cannot be had here): a scalar value in its string form.
 */
package com.sap.lcr.api.cim;

public class CIMValue extends CIMItem {

  String value;

  CIMValue(String aValue) {
    value = aValue;
  }

  public String getStringvalue() {
    return value;
  }

  public String toString() {
    return value;
  }
}
