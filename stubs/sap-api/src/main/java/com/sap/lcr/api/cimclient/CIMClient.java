/*
 * Stand-in for SAP's CIM client API CIMClient (SAP's libraries cannot be had here): the client through which the operations are called, over a handle from ClientFactory.
 */
package com.sap.lcr.api.cimclient;

public class CIMClient extends CIMClientHandle {

  public CIMClient(CIMClientHandle aHandle) {
    super(aHandle.url, aHandle.user, aHandle.password);
  }
}
