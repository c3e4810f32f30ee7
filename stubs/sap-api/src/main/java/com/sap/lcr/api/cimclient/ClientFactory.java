/*
 * Stand-in for SAP's CIM client API ClientFactory (SAP's libraries cannot be had here): builds the SLD URL and the client handle.
 */
package com.sap.lcr.api.cimclient;

import java.net.MalformedURLException;
import java.net.URL;

public class ClientFactory {

  static final String PATH = "/sld/cimom";

  public static ClientFactory newInstance() {
    return new ClientFactory();
  }

  public CIMClientHandle createClient(URL anURL, String aUser, String aPassword) throws CIMClientException {
    return new CIMClientHandle(anURL, aUser, aPassword);
  }

  public static URL newSAPHttpURL(String aHost, int aPort) throws CIMClientException {
    return url("http", aHost, aPort);
  }

  public static URL newSAPHttpsURL(String aHost, int aPort) throws CIMClientException {
    return url("https", aHost, aPort);
  }

  static URL url(String aProtocol, String aHost, int aPort) throws CIMClientException {
    try {
      return new URL(aProtocol, aHost, aPort, PATH);
    } catch (MalformedURLException e) {
      throw new CIMClientException("Bad SLD address " + aProtocol + "://" + aHost + ":" + aPort + ": " + e.getMessage(), e);
    }
  }
}
