/*
 * Stand-in for SAP's CIM client API CIMInstancepath (SAP's libraries cannot be had here): the full path of an instance, //host:port/namespace:Class.Key="v".
 */
package com.sap.lcr.api.cim;

public class CIMInstancepath extends CIMItem implements ICIMObjRef {

  String host;
  String namespace;
  CIMInstancename instancename;

  public CIMInstancepath(String aHost, String aNamespace, CIMInstancename anInstancename) {
    host = aHost;
    namespace = aNamespace;
    instancename = anInstancename;
  }

  public CIMInstancename getInstancename() {
    return instancename;
  }

  public String toString() {
    return "//" + host + "/" + (namespace == null ? "" : namespace + ":") + instancename;
  }
}
