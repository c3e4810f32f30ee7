/*
 * Checks the bean's request rules that reject a request before any SLD is contacted. Each test
 * fills a JCO function from SLDFunctionInterface with table rows and passes it to processFunction.
 * It then reads the key of the JCO.Exception wrapped in the thrown J2EEAbapException. The
 * function, row and abapExceptionKey helpers are static so that SLDOperationsTest can reuse them.
 */
package com.sap.lcrabapapi.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.lcrabapapi.rfc.SLDFunctionInterface;
import com.sap.mw.jco.JCO;

import java.net.ServerSocket;

import org.junit.Test;

/**
 * The request rules that apply before any SLD is reached, through the bean as the RFC engine
 * calls it.
 */
public class AbapSLDRequestBeanTest {

  /**
   * Port 1 and no user or password, so every rule test here expects rejection before a connection
   * is needed.
   */
  static JCO.Function function(String anOperation) {
    JCO.Function theFunction = SLDFunctionInterface.newFunction();
    JCO.ParameterList tmpImports = theFunction.getImportParameterList();
    tmpImports.setValue("localhost", "SLDHOST");
    tmpImports.setValue(1, "SLDPORT");
    tmpImports.setValue(anOperation, "OPERATION");
    tmpImports.setValue("Sample_System.Name=\"a\"", "INSTANCENAME");
    return theFunction;
  }

  /**
   * Appends one row and fills it from name/value pairs. ARRAYKEY is set as an int and every other
   * field as a string. For example {"NAME", "Roles", "ARRAYKEY", "1"} sets NAME to "Roles" and
   * ARRAYKEY to 1. An array of odd length throws ArrayIndexOutOfBoundsException.
   */
  static JCO.Function row(JCO.Function aFunction, String aTable, String[] theFieldsAndValues) {
    JCO.Table tmpTable = aFunction.getImportParameterList().getTable(aTable);
    tmpTable.appendRow();
    for (int i = 0; i < theFieldsAndValues.length; i += 2) {
      if (theFieldsAndValues[i].equals("ARRAYKEY")) tmpTable.setValue(Integer.parseInt(theFieldsAndValues[i + 1]), "ARRAYKEY");
      else tmpTable.setValue(theFieldsAndValues[i + 1], theFieldsAndValues[i]);
    }
    return aFunction;
  }

  /**
   * Returns the key of the JCO.Exception that causes the J2EEAbapException; a cause of another
   * type would throw ClassCastException. fail throws AssertionError, so the return null is only
   * there because the method must return a value.
   */
  static String abapExceptionKey(JCO.Function aFunction) throws Exception {
    try {
      new AbapSLDRequestBean().processFunction(aFunction);
    } catch (JCO.J2EEAbapException e) {
      return ((JCO.Exception) e.getCause()).getKey();
    }
    fail("no ABAP exception");
    return null;
  }

  @Test
  public void emptyOrUnknownOperationIsIllegal() throws Exception {
    // Both an empty name and a name that is no known operation count as illegal arguments.
    assertEquals("ILLEGAL_ARGUMENTS", abapExceptionKey(function("")));
    assertEquals("ILLEGAL_ARGUMENTS", abapExceptionKey(function("GetEverything")));
  }

  @Test
  public void unknownQueryParameterIsIllegal() throws Exception {
    JCO.Function tmpFunction = function("GetInstance");
    row(tmpFunction, "QUERYPARAM", new String[] {"NAME", "LocalOnly", "VALUE", "X"});
    // The two query parameter names differ only in the case of one letter, and the request as a
    // whole must be rejected.
    row(tmpFunction, "QUERYPARAM", new String[] {"NAME", "Localonly", "VALUE", "X"});
    assertEquals("ILLEGAL_ARGUMENTS", abapExceptionKey(tmpFunction));
  }

  @Test
  public void unknownValueFilterOptionIsIllegal() throws Exception {
    JCO.Function tmpFunction = function("EnumerateInstanceNames");
    // NE is an option that no value filter accepts.
    row(tmpFunction, "VALUEFILTER", new String[] {"NAME", "Name", "CIMTYPE", "string", "OPTION", "NE", "FIRST", "a"});
    assertEquals("ILLEGAL_ARGUMENTS", abapExceptionKey(tmpFunction));
  }

  @Test
  public void typedAndUntypedRowsMustNotBeMixed() throws Exception {
    JCO.Function tmpFunction = function("GetInstance");
    // In each of INSTANCEID, VALUEFILTER and PROPERTYSET, one row has a CIMTYPE and the next does
    // not. Any such mix must be rejected.
    row(tmpFunction, "INSTANCEID", new String[] {"NAME", "Name", "VALUE", "a", "CIMTYPE", "string"});
    row(tmpFunction, "INSTANCEID", new String[] {"NAME", "Port", "VALUE", "1"});
    assertEquals("ILLEGAL_ARGUMENTS", abapExceptionKey(tmpFunction));
    tmpFunction = function("EnumerateInstances");
    row(tmpFunction, "VALUEFILTER", new String[] {"NAME", "Name", "OPTION", "EQ", "FIRST", "a", "CIMTYPE", "string"});
    row(tmpFunction, "VALUEFILTER", new String[] {"NAME", "Port", "OPTION", "EQ", "FIRST", "1"});
    assertEquals("ILLEGAL_ARGUMENTS", abapExceptionKey(tmpFunction));
    tmpFunction = function("ModifyInstance");
    row(tmpFunction, "PROPERTYSET", new String[] {"NAME", "Name", "VALUE", "a", "CIMTYPE", "string"});
    row(tmpFunction, "PROPERTYSET", new String[] {"NAME", "Port", "VALUE", "1"});
    assertEquals("ILLEGAL_ARGUMENTS", abapExceptionKey(tmpFunction));
  }

  @Test
  public void arrayKeyMayBeUsedOnlyOnce() throws Exception {
    JCO.Function tmpFunction = function("ModifyInstance");
    row(tmpFunction, "PROPERTYSET", new String[] {"NAME", "Roles", "ARRAYKEY", "1"});
    // Two PROPERTYSET rows share ARRAYKEY 1.
    row(tmpFunction, "PROPERTYSET", new String[] {"NAME", "Aliases", "ARRAYKEY", "1"});
    assertEquals("ILLEGAL_ARGUMENTS", abapExceptionKey(tmpFunction));
  }

  @Test
  public void arraySetRowNeedsItsPropertySetRow() throws Exception {
    JCO.Function tmpFunction = function("ModifyInstance");
    row(tmpFunction, "PROPERTYSET", new String[] {"NAME", "Roles", "ARRAYKEY", "1"});
    row(tmpFunction, "ARRAYSET", new String[] {"ARRAYKEY", "1", "VALUE", "a"});
    // Key 2 has no PROPERTYSET row that claims it, while key 1 does.
    row(tmpFunction, "ARRAYSET", new String[] {"ARRAYKEY", "2", "VALUE", "b"});
    assertEquals("ILLEGAL_ARGUMENTS", abapExceptionKey(tmpFunction));
  }

  @Test
  public void unreachableSLDIsAClientException() throws Exception {
    // The socket is closed again, so the SLD port below most likely has no listener and the
    // connection fails.
    ServerSocket tmpSocket = new ServerSocket(0);
    int tmpPort = tmpSocket.getLocalPort();
    tmpSocket.close();
    JCO.Function tmpFunction = function("GetObjectServer");
    tmpFunction.getImportParameterList().setValue(tmpPort, "SLDPORT");
    assertEquals("SLD_CLIENT_EXCEPTION", abapExceptionKey(tmpFunction));
    String tmpMessage = tmpFunction.getExportParameterList().getString("MESSAGE");
    // The MESSAGE export must name host:port, not at its very start.
    assertTrue(tmpMessage, tmpMessage.indexOf("localhost:" + tmpPort) > 0);
  }
}
