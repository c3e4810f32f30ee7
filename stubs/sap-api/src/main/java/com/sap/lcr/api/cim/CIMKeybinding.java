/*
 * Stand-in for SAP's CIM client API CIMKeybinding (SAP's libraries cannot be had here): one key of an instance name, printed in the DMTF form Name="value" or Num=5.
 */
package com.sap.lcr.api.cim;

public class CIMKeybinding extends CIMItem {

  String name;
  String type;
  String value;
  CIMValueReference valueReference;

  CIMKeybinding(String aName, String aType, String aValue, CIMValueReference aValueReference) {
    name = aName;
    type = aType;
    value = aValue;
    valueReference = aValueReference;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  /** The value in its string form; for a reference the path it holds. */
  public String getValue() {
    return valueReference != null ? valueReference.toString() : value;
  }

  public CIMValueReference getValueReference() {
    return valueReference;
  }

  public String toString() {
    if (valueReference != null || type.equals("string") || type.equals("char16") || type.equals("datetime"))
      return name + "=\"" + getValue().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    return name + "=" + value;
  }
}
