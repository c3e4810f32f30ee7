/*
 * Stand-in for SAP's CIM client API CIMItemWAWQ (SAP's libraries cannot be had here): a named CIM element with qualifiers.
 */
package com.sap.lcr.api.cim;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class CIMItemWAWQ extends CIMItem {

  String name;
  ArrayList qualifiers = new ArrayList();

  public String getName() {
    return name;
  }

  public Iterator getQualifierIterator() {
    return qualifiers.iterator();
  }

  public void addQualifier(CIMQualifier aQualifier) {
    qualifiers.add(aQualifier);
  }
}
