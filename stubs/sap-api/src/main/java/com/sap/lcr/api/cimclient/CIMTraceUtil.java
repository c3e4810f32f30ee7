/*
 * Stand-in for SAP's CIM client API CIMTraceUtil (SAP's libraries cannot be had here): the client's trace switch; above 0 the client logs each call it sends.
 */
package com.sap.lcr.api.cimclient;

public class CIMTraceUtil {

  public static int traceLevel = 0;
}
