/*
 * Tests a CIM instance's string property against a pattern. The pattern is stored as ValueFilter's
 * low value with a null high value, so only validateLowValue runs. match reads the property as a
 * string and returns false when it is missing. Otherwise it counts pattern matches with
 * CIMUtil.getStringPatternMatches. Any CIM type other than string is reported as an ABAP exception
 * with key EXCP_ILLEGAL_ARGUMENTS.
 */
package com.sap.lcrabapapi.util;

import com.sap.lcr.api.cim.CIMInstance;
import com.sap.lcr.api.cim.CIMUtil;
import com.sap.lcr.api.log.LocationLogger;
import com.sap.lcr.api.log.Logger;
import com.sap.mw.jco.JCO;

/**
 * This class does not implement AbapSLDConstants, so it writes the constants with the interface
 * name in front.
 */
public class CPFilter extends ValueFilter
  {

  static Logger logger =
    Logger.getLogger( CPFilter.class.getName());

  /**
   * Creates a new CPFilter instance.
   */
  CPFilter (String aPropertyName, String aCIMType,
    String aPattern, AbapSLDRequestHandler aHandler )
    throws JCO.J2EEAbapException {
      super( aPropertyName, aCIMType, aPattern, null, aHandler);
      validateLowValue();
  }

  boolean match (CIMInstance anInstance) throws JCO.J2EEAbapException {

    boolean theResult = false;

    if ( debugMode )
      LocationLogger.som_debug(logger,"CPFilter.match()", "(com/sap/lcrabapapi/util/CPFilter.java:35)");

    // get readable property value
    String theStringValue = extractPropertyValue( anInstance );

    // no value available
    if ( theStringValue == null ) return false;

    if ( debugMode ) logFilterVariables( logger );

    switch (cimTypeAsInt) {

      case AbapSLDConstants.TYPE_STRING: {

        // stringLow holds the pattern. A new int array with one row of two columns is passed in
        // and then dropped; only whether the returned count is above zero decides the match.
        theResult = CIMUtil.getStringPatternMatches( stringLow, theStringValue, 1, new int[1][2]) > 0;

        break;
      }
      default: {  // only strings are supported

        // throw illegal argument exception
        requestHandler.raiseAbapException("Bad type in CPFilter match: " + cimTypeAsInt + " (" + cimType + ")", AbapSLDConstants.EXCP_ILLEGAL_ARGUMENTS );

        break;
      }
    }

    if (debugMode) LocationLogger.debug(logger, "theResult", theResult, "(com/sap/lcrabapapi/util/CPFilter.java:58)");

    return theResult;
  }
}
