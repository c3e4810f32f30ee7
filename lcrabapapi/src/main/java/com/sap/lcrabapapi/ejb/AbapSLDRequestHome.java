package com.sap.lcrabapapi.ejb;

/**
 * Home interface. create() returns the remote AbapSLDRequest for a new session.
 */
public interface AbapSLDRequestHome extends javax.ejb.EJBHome {

  /**
   * Creates a new session.
   * @return A new EJBObject.
   */
  AbapSLDRequest create()
    throws java.rmi.RemoteException, javax.ejb.CreateException;

}
