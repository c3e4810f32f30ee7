/*
 * Stand-in for SAP's CIM client API CIMInstancename (SAP's libraries cannot be had here): the name of an instance, Class.Key="v",Num=5.
 */
package com.sap.lcr.api.cim;

import java.util.Iterator;

public class CIMInstancename extends CIMItem implements ICIMObjRef {

  String classname;
  CIMKeybindingList keybindings;

  CIMInstancename(String aClassname, CIMKeybindingList theKeybindings) {
    classname = aClassname;
    keybindings = theKeybindings;
  }

  public String getClassname() {
    return classname;
  }

  public CIMKeybindingList getKeybindingList() {
    return keybindings;
  }

  public CIMInstancename getInstancename() {
    return this;
  }

  /** An instance of the class that holds the keys of this name, typed as the class declares them. */
  public CIMInstance newCIMInstance(CIMClass aClass) {
    CIMInstance theInstance = new CIMInstance(aClass.getName());
    for (Iterator i = keybindings.iterator(); i.hasNext();) {
      CIMKeybinding tmpKey = (CIMKeybinding) i.next();
      CIMProperty tmpDeclared = aClass.getPropertyByName(tmpKey.getName());
      if (tmpKey.getValueReference() != null)
        theInstance.addPropertyReference(new CIMPropertyReference(tmpKey.getName(), tmpKey.getValueReference()));
      else
        theInstance.addProperty(new CIMProperty(tmpKey.getName(), tmpDeclared != null ? tmpDeclared.getType() : tmpKey.getType(), new CIMValue(tmpKey.getValue())));
    }
    return theInstance;
  }

  public String toString() {
    return classname + "." + keybindings;
  }
}
