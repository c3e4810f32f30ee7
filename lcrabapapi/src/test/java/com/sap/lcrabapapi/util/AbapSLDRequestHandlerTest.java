/*
 * Checks that the handler still runs its finish step when the requested operation fails. An
 * anonymous subclass overrides finish to set a flag and then calls the real one. processRequest is
 * given an unknown OPERATION, must throw J2EEAbapException, and the flag must already be set by
 * then.
 */
package com.sap.lcrabapapi.util;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.lcrabapapi.rfc.SLDFunctionInterface;
import com.sap.mw.jco.JCO;

import org.junit.Test;

/** The request steps of the handler. */
public class AbapSLDRequestHandlerTest {

  @Test
  public void failedOperationStillDisconnectsTheClient() throws Exception {
    JCO.Function tmpFunction = SLDFunctionInterface.newFunction();
    tmpFunction.getImportParameterList().setValue("localhost", "SLDHOST");
    tmpFunction.getImportParameterList().setValue("Nonsense", "OPERATION");
    // A one-element array, because the anonymous class can capture only effectively final locals
    // but may change an array element.
    final boolean[] tmpFinished = new boolean[1];
    AbapSLDRequestHandler tmpHandler = new AbapSLDRequestHandler(tmpFunction) {
      // Overriding this package-private method works only because the test is in the handler's
      // package.
      void finish() throws JCO.J2EEAbapException {
        tmpFinished[0] = true;
        super.finish();
      }
    };
    try {
      tmpHandler.processRequest();
      fail("unknown operation accepted");
    } catch (JCO.J2EEAbapException e) {
      assertTrue(tmpFinished[0]);
    }
  }
}
