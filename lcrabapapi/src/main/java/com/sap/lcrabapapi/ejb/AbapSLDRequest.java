/*
 * Remote EJB interface through which a caller passes a JCo function to be processed, sets the
 * request handler's trace level or pings an SLD host; each method may also throw
 * JCO.J2EEAbapException.
 */
package com.sap.lcrabapapi.ejb;

import com.sap.mw.jco.JCO;

public interface AbapSLDRequest extends  javax.ejb.EJBObject {
    
    public JCO.Function processFunction(JCO.Function function)
      throws java.rmi.RemoteException, JCO.J2EEAbapException;

    public void setTraceLevel(int aLevel)
      throws java.rmi.RemoteException, JCO.J2EEAbapException;

    public void pingSLD( String aHost, int aPort, String aUser, String aPassword )
      throws java.rmi.RemoteException, JCO.J2EEAbapException;

}
