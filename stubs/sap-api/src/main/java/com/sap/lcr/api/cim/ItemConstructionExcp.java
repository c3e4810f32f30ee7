/*
 * Stand-in for SAP's CIM client API ItemConstructionExcp (SAP's libraries cannot be had here): an element that cannot be built, such as a value not valid for its CIM type.
 */
package com.sap.lcr.api.cim;

public class ItemConstructionExcp extends Exception {

  public ItemConstructionExcp(String aMessage) {
    super(aMessage);
  }
}
