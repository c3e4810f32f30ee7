/*
 * Stand-in for SAP's CIM client API SapmodelVersion (SAP's libraries cannot be had here): checks
 * that a server answers an authorised request.
 */
package com.sap.lcr.api.sapmodel;

import com.sap.lcr.api.cimclient.CIMClientException;
import com.sap.lcr.api.cimclient.CIMClientHandle;
import com.sap.lcr.api.log.Logger;

public class SapmodelVersion {

  static final Logger logger = Logger.getLogger(SapmodelVersion.class.getName());

  /** True only when the server answers an authorised request. */
  public static boolean pingConnectedServer(CIMClientHandle aClient) {
    try {
      aClient.getObjectServer();
      return true;
    } catch (CIMClientException e) {
      logger.error("Ping of the CIM object server failed: " + e.getMessage());
      return false;
    }
  }
}
