/*
 * Stand-in for SAP's CIM client API CIMPropertyContainer (SAP's libraries cannot be had here): what a class and an instance share, their scalar, array and reference properties.
 */
package com.sap.lcr.api.cim;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class CIMPropertyContainer extends CIMItemWAWQ {

  ArrayList properties = new ArrayList();
  ArrayList propertyArrays = new ArrayList();
  ArrayList propertyReferences = new ArrayList();

  public Iterator getPropertyIterator() {
    return properties.iterator();
  }

  public Iterator getPropertyArrayIterator() {
    return propertyArrays.iterator();
  }

  public Iterator getPropertyReferenceIterator() {
    return propertyReferences.iterator();
  }

  public ArrayList getPropertyReferences() {
    return propertyReferences;
  }

  public void addProperty(CIMProperty aProperty) {
    properties.add(aProperty);
  }

  public void addPropertyArray(CIMPropertyArray aPropertyArray) {
    propertyArrays.add(aPropertyArray);
  }

  public void addPropertyReference(CIMPropertyReference aPropertyReference) {
    propertyReferences.add(aPropertyReference);
  }

  /** The scalar property of that name, or null. */
  public CIMProperty getPropertyByName(String aName) {
    for (Iterator i = properties.iterator(); i.hasNext();) {
      CIMProperty tmpProperty = (CIMProperty) i.next();
      if (tmpProperty.getName().equalsIgnoreCase(aName)) return tmpProperty;
    }
    return null;
  }

  public String toString() {
    return name + properties + propertyArrays + propertyReferences;
  }
}
