/*
 * Stand-in for SAP's CIM client API CIMProperty (SAP's libraries cannot be had here): a scalar property.
 */
package com.sap.lcr.api.cim;

public class CIMProperty extends CIMItemWAWQ {

  String type;
  CIMValue value;

  CIMProperty(String aName, String aType, CIMValue aValue) {
    name = aName;
    type = aType;
    value = aValue;
  }

  public String getType() {
    return type;
  }

  /** The value in its string form; null when the property has none. */
  public String getValue() {
    return value == null ? null : value.getStringvalue();
  }

  public String toString() {
    return name + "=" + value;
  }
}
