/*
 * Stand-in for SAP's CIM client API CIMValueArray (SAP's libraries cannot be had here): an array of scalar values.
 */
package com.sap.lcr.api.cim;

import java.util.ArrayList;
import java.util.Iterator;

public class CIMValueArray extends CIMItem {

  ArrayList values = new ArrayList();

  public Iterator iterator() {
    return values.iterator();
  }

  public boolean isEmpty() {
    return values.isEmpty();
  }

  public String[] toStringArray() {
    String[] theStrings = new String[values.size()];
    for (int i = 0; i < theStrings.length; i++) theStrings[i] = ((CIMValue) values.get(i)).getStringvalue();
    return theStrings;
  }

  public String toString() {
    return values.toString();
  }
}
