/*
 * Stand-in for SAP's CIM client API CIMLocalinstancepath (SAP's libraries cannot be had here): an instance name within a namespace, namespace:Class.Key="v".
 */
package com.sap.lcr.api.cim;

public class CIMLocalinstancepath extends CIMItem implements ICIMObjRef {

  String namespace;
  CIMInstancename instancename;

  public CIMLocalinstancepath(String aNamespace, CIMInstancename anInstancename) {
    namespace = aNamespace;
    instancename = anInstancename;
  }

  public CIMInstancename getInstancename() {
    return instancename;
  }

  public String toString() {
    return namespace + ":" + instancename;
  }
}
