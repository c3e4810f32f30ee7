/*
 * Stand-in for SAP's CIM client API CIMQualifier (SAP's libraries cannot be had here): a qualifier with a scalar value or a value array.
 */
package com.sap.lcr.api.cim;

public class CIMQualifier extends CIMItem {

  String name;
  String type;
  String value;
  CIMValueArray valueArray;

  CIMQualifier(String aName, String aType, String aValue, CIMValueArray aValueArray) {
    name = aName;
    type = aType;
    value = aValue;
    valueArray = aValueArray;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  /** The scalar value; null for an array qualifier. */
  public String getValue() {
    return value;
  }

  public CIMValueArray getValueArray() {
    return valueArray;
  }
}
