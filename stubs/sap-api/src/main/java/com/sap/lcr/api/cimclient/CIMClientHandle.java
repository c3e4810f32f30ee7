/*
 * Stand-in for SAP's CIM client API CIMClientHandle (SAP's libraries cannot be had here): a connection to a CIM object server; each operation is one HTTP POST with Basic credentials.
 */
package com.sap.lcr.api.cimclient;

import com.sap.lcr.api.cim.CIMClass;
import com.sap.lcr.api.cim.CIMInstance;
import com.sap.lcr.api.cim.CIMInstancename;
import com.sap.lcr.api.cim.CIMObjectpath;
import com.sap.lcr.api.cim.CIMPropertyValue;
import com.sap.lcr.api.cim.CIMValueNamedInstance;
import com.sap.lcr.api.cim.CIMValueObjectWithPath;
import com.sap.lcr.api.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

public class CIMClientHandle {

  static final Logger logger = Logger.getLogger(CIMClientHandle.class.getName());

  URL url;
  String user;
  String password;

  CIMClientHandle(URL anURL, String aUser, String aPassword) {
    url = anURL;
    user = aUser;
    password = aPassword;
  }

  /** Sends one call and returns its result; a CIM status from the server becomes an LcrException. */
  Object call(String anOperation, Object[] theArguments) throws CIMClientException {
    if (CIMTraceUtil.traceLevel > 0) logger.debug("CIM call " + anOperation + " to " + url);
    Object theResult;
    try {
      HttpURLConnection tmpConnection = (HttpURLConnection) url.openConnection();
      tmpConnection.setDoOutput(true);
      tmpConnection.setRequestMethod("POST");
      String tmpCredentials = (user == null ? "" : user) + ":" + (password == null ? "" : password);
      tmpConnection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(tmpCredentials.getBytes("UTF-8")));
      tmpConnection.setRequestProperty("Content-Type", "application/x-java-serialized-object");
      // The request goes out as one serialized Java CIMRequest, and the answer, error or not,
      // comes back as one serialized object. DMTF's CIM operations over HTTP instead carry CIM-XML
      // both ways and report a failure as an ERROR element with a status CODE, so this handle can
      // only talk to a server that reads CIMRequest objects.
      ObjectOutputStream tmpOut = new ObjectOutputStream(tmpConnection.getOutputStream());
      tmpOut.writeObject(new CIMRequest(anOperation, theArguments));
      tmpOut.close();
      InputStream tmpIn = tmpConnection.getResponseCode() >= 400 ? tmpConnection.getErrorStream() : tmpConnection.getInputStream();
      ObjectInputStream tmpObjectIn = new ObjectInputStream(tmpIn);
      theResult = tmpObjectIn.readObject();
      tmpObjectIn.close();
    } catch (IOException e) {
      throw new CIMClientException("Failed to reach the SLD at " + url.getHost() + ":" + url.getPort() + ": " + e, e);
    } catch (ClassNotFoundException e) {
      throw new CIMClientException("Unreadable answer from the SLD at " + url.getHost() + ":" + url.getPort() + ": " + e, e);
    }
    if (theResult instanceof LcrException) {
      LcrException tmpStatus = (LcrException) theResult;
      throw new LcrException(tmpStatus.getStatusCode(), tmpStatus.getDescription());
    }
    return theResult;
  }

  public CIMObjectpath[] associatorNames(String anInstancename, String anAssocClass, String aResultClass, String aRole, String aResultRole) throws CIMClientException {
    return (CIMObjectpath[]) call("associatorNames", new Object[] {anInstancename, anAssocClass, aResultClass, aRole, aResultRole});
  }

  public CIMValueObjectWithPath[] associators(String anInstancename, String anAssocClass, String aResultClass, String aRole, String aResultRole,
      boolean includeQualifiers, boolean includeClassOrigin, String[] thePropertyList) throws CIMClientException {
    return (CIMValueObjectWithPath[]) call("associators", new Object[] {anInstancename, anAssocClass, aResultClass, aRole, aResultRole,
      Boolean.valueOf(includeQualifiers), Boolean.valueOf(includeClassOrigin), thePropertyList});
  }

  public CIMObjectpath[] referenceNames(String anInstancename, String aResultClass, String aRole) throws CIMClientException {
    return (CIMObjectpath[]) call("referenceNames", new Object[] {anInstancename, aResultClass, aRole});
  }

  public CIMValueObjectWithPath[] references(String anInstancename, String aResultClass, String aRole,
      boolean includeQualifiers, boolean includeClassOrigin, String[] thePropertyList) throws CIMClientException {
    return (CIMValueObjectWithPath[]) call("references", new Object[] {anInstancename, aResultClass, aRole,
      Boolean.valueOf(includeQualifiers), Boolean.valueOf(includeClassOrigin), thePropertyList});
  }

  public CIMInstancename createInstance(CIMInstance anInstance) throws CIMClientException {
    return (CIMInstancename) call("createInstance", new Object[] {anInstance});
  }

  public void deleteInstance(String anInstancename) throws CIMClientException {
    call("deleteInstance", new Object[] {anInstancename});
  }

  public void deleteInstance(CIMInstancename anInstancename) throws CIMClientException {
    deleteInstance(anInstancename.toString());
  }

  public void modifyInstance(String anInstancename, CIMInstance anInstance) throws CIMClientException {
    call("modifyInstance", new Object[] {anInstancename, anInstance});
  }

  public CIMInstance getInstance(String anInstancename, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin,
      String[] thePropertyList) throws CIMClientException {
    return (CIMInstance) call("getInstance", new Object[] {anInstancename, Boolean.valueOf(localOnly), Boolean.valueOf(includeQualifiers),
      Boolean.valueOf(includeClassOrigin), thePropertyList});
  }

  public CIMInstancename[] enumerateInstanceNames(String aClassname) throws CIMClientException {
    return (CIMInstancename[]) call("enumerateInstanceNames", new Object[] {aClassname, Boolean.TRUE});
  }

  public CIMInstancename[] enumerateInstanceNamesNoSubclasses(String aClassname) throws CIMClientException {
    return (CIMInstancename[]) call("enumerateInstanceNames", new Object[] {aClassname, Boolean.FALSE});
  }

  public CIMValueNamedInstance[] enumerateInstances(String aClassname, boolean localOnly, boolean deepInheritance,
      boolean includeQualifiers, boolean includeClassOrigin, String[] thePropertyList) throws CIMClientException {
    return (CIMValueNamedInstance[]) call("enumerateInstances", new Object[] {aClassname, Boolean.TRUE, Boolean.valueOf(localOnly),
      Boolean.valueOf(deepInheritance), Boolean.valueOf(includeQualifiers), Boolean.valueOf(includeClassOrigin), thePropertyList});
  }

  public CIMValueNamedInstance[] enumerateInstancesNoSubclasses(String aClassname, boolean localOnly,
      boolean includeQualifiers, boolean includeClassOrigin, String[] thePropertyList) throws CIMClientException {
    return (CIMValueNamedInstance[]) call("enumerateInstances", new Object[] {aClassname, Boolean.FALSE, Boolean.valueOf(localOnly),
      Boolean.FALSE, Boolean.valueOf(includeQualifiers), Boolean.valueOf(includeClassOrigin), thePropertyList});
  }

  public CIMClass getCIMClass(String aClassname, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin,
      String[] thePropertyList) throws CIMClientException {
    return (CIMClass) call("getClass", new Object[] {aClassname, Boolean.valueOf(localOnly), Boolean.valueOf(includeQualifiers),
      Boolean.valueOf(includeClassOrigin), thePropertyList});
  }

  /** Answers a CIMPropertyValue holding a CIMValue, CIMValueArray or CIMValueReference. */
  public CIMPropertyValue getProperty(String anInstancename, String aPropertyName) throws CIMClientException {
    return (CIMPropertyValue) call("getProperty", new Object[] {anInstancename, aPropertyName});
  }

  public void setProperty(String anInstancename, String aPropertyName, String aValue) throws CIMClientException {
    call("setProperty", new Object[] {anInstancename, aPropertyName, aValue});
  }

  public void setProperty(String anInstancename, String aPropertyName, String[] theValues) throws CIMClientException {
    call("setProperty", new Object[] {anInstancename, aPropertyName, theValues});
  }

  public void setProperty(String anInstancename, String aPropertyName, CIMPropertyValue aValue) throws CIMClientException {
    call("setProperty", new Object[] {anInstancename, aPropertyName, aValue});
  }

  public String getObjectServer() throws CIMClientException {
    return (String) call("getObjectServer", new Object[0]);
  }

  /** Each call opens its own HTTP connection, so there is no connection left to close. */
  public void disconnect() {
  }
}
