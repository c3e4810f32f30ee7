/*
 * Stand-in for SAP's CIM client API ICIMObjRef (SAP's libraries cannot be had here): an object path, which names an instance or a class.
 */
package com.sap.lcr.api.cim;

import java.io.Serializable;

public interface ICIMObjRef extends Serializable {

  /** The instance name this path holds; null for a class path. */
  CIMInstancename getInstancename();
}
