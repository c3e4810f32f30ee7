/*
 * Stand-in for SAP's CIM client API CIMKeybindingList (SAP's libraries cannot be had here): the keys of an instance name, in order.
 */
package com.sap.lcr.api.cim;

import java.util.ArrayList;
import java.util.Iterator;

public class CIMKeybindingList extends CIMItem {

  ArrayList keybindings;

  CIMKeybindingList(int aCapacity) {
    keybindings = new ArrayList(aCapacity);
  }

  public void addKeybinding(CIMKeybinding aKeybinding) {
    keybindings.add(aKeybinding);
  }

  public Iterator iterator() {
    return keybindings.iterator();
  }

  public String toString() {
    StringBuffer theString = new StringBuffer();
    for (Iterator i = keybindings.iterator(); i.hasNext();) {
      if (theString.length() > 0) theString.append(',');
      theString.append(i.next());
    }
    return theString.toString();
  }
}
