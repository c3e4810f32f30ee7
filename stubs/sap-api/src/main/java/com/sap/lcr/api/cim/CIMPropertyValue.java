/*
 * Stand-in for SAP's CIM client API CIMPropertyValue (SAP's libraries cannot be had here): the value of one property, a CIMValue, CIMValueArray or CIMValueReference.
 */
package com.sap.lcr.api.cim;

public class CIMPropertyValue extends CIMItem {

  CIMItem value;

  CIMPropertyValue(CIMItem aValue) {
    value = aValue;
  }

  public CIMItem getValue() {
    return value;
  }
}
