/*
 * Stand-in for SAP's CIM client API CIMRequest (SAP's libraries cannot be had here): one call as the client sends it to the server, Java-serialized in an HTTP POST.
 */
package com.sap.lcr.api.cimclient;

import java.io.Serializable;

public class CIMRequest implements Serializable {

  public String operation;
  public Object[] arguments;

  CIMRequest(String anOperation, Object[] theArguments) {
    operation = anOperation;
    arguments = theArguments;
  }
}
