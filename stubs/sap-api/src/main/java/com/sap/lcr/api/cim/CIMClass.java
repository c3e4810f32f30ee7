/*
 * Stand-in for SAP's CIM client API CIMClass (SAP's libraries cannot be had here): a class with its properties; keys are the properties with the Key qualifier.
 */
package com.sap.lcr.api.cim;

import java.util.ArrayList;
import java.util.Iterator;

public class CIMClass extends CIMPropertyContainer {

  CIMClass(String aName) {
    name = aName;
  }

  public ArrayList getKeyProperties() {
    ArrayList theKeys = new ArrayList();
    for (Iterator i = properties.iterator(); i.hasNext();) {
      CIMProperty tmpProperty = (CIMProperty) i.next();
      for (Iterator q = tmpProperty.getQualifierIterator(); q.hasNext();) {
        CIMQualifier tmpQualifier = (CIMQualifier) q.next();
        if (tmpQualifier.getName().equalsIgnoreCase("Key") && "true".equalsIgnoreCase(tmpQualifier.getValue())) theKeys.add(tmpProperty);
      }
    }
    return theKeys;
  }
}
