/*
 * Stand-in for SAP's CIM client API WrapperException (SAP's libraries cannot be had here): the base of the client's checked exceptions.
 */
package com.sap.lcr.api.cimclient;

public class WrapperException extends Exception {

  public WrapperException(String aMessage, Throwable aCause) {
    super(aMessage, aCause);
  }
}
