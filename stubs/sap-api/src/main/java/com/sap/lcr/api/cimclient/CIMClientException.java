/*
 * Stand-in for SAP's CIM client API CIMClientException (SAP's libraries cannot be had here): a failure on the client side, such as a refused connection.
 */
package com.sap.lcr.api.cimclient;

public class CIMClientException extends WrapperException {

  public CIMClientException(String aMessage, Throwable aCause) {
    super(aMessage, aCause);
  }
}
