/*
 * Tests whether a CIM instance's property value lies between a low and a high bound, with both
 * bounds counted as inside. The constructor passes the property name, CIM type and both bounds to
 * ValueFilter and then calls validateLowValue and validateHighValue. match reads the property as a
 * string and returns false when there is none. Otherwise it parses the string according to
 * cimTypeAsInt and compares it with the typed bounds held by the superclass. Boolean and unknown
 * types are reported as ABAP exceptions with key EXCP_ILLEGAL_ARGUMENTS.
 */
package com.sap.lcrabapapi.util;

import com.sap.lcr.api.cim.CIMInstance;
import com.sap.lcr.api.cim.CIMUtil;
import com.sap.lcr.api.cimclient.LcrException;
import com.sap.lcr.api.log.LocationLogger;
import com.sap.lcr.api.log.Logger;
import com.sap.mw.jco.JCO;

import java.util.Date;

public class BTFilter extends ValueFilter
  implements AbapSLDConstants
  {

  static Logger logger =
    Logger.getLogger( BTFilter.class.getName());

  /**
   * Creates a new BTFilter instance.
   */
  BTFilter (String aPropertyName, String aCIMType,
    String aLowValue, String aHighValue, AbapSLDRequestHandler aHandler )
    throws JCO.J2EEAbapException {
      // Both bounds are validated once here, before any call to match, because a range filter
      // needs a high value as well as a low one.
      super( aPropertyName, aCIMType, aLowValue, aHighValue, aHandler );
      validateLowValue();
      validateHighValue();
  }

  boolean match (CIMInstance anInstance) throws JCO.J2EEAbapException {

    boolean theResult = false;

    // Every debug call is guarded by debugMode, so no log arguments are built when debug mode is
    // off.
    if ( debugMode )
      LocationLogger.som_debug(logger,"BTFilter.match()", "(com/sap/lcrabapapi/util/BTFilter.java:41)");

    // get readable property value
    String theStringValue = extractPropertyValue( anInstance );

    // no value available
    if ( theStringValue == null ) return false;

    if ( debugMode ) logFilterVariables( logger );

    // Each case parses the text into the type that cimTypeAsInt selects and compares it with the
    // bound fields of the same type.
    switch (cimTypeAsInt) {

      case TYPE_STRING: {

        theResult = isStringBetweenIncludingLimits( theStringValue, stringLow, stringHigh );

        break;
      }
      case TYPE_CHAR: {

        // Only the first character is compared: with bounds a and c, the value "cz" matches
        // because c is within the range.
        char aChar = theStringValue.charAt( 0 );
        if ( debugMode ) LocationLogger.debug(logger, "aChar", aChar, "(com/sap/lcrabapapi/util/BTFilter.java:75)");

        // Both comparisons include their limit: with bounds a and c, the values a, b and c match
        // and d does not.
        theResult = aChar >= charLow && aChar <= charHigh;

        break;
      }
      case TYPE_BYTE: {

        // new Byte parses decimal text in the range -128 to 127; text that is not a number or lies
        // outside that range throws NumberFormatException, and match does not catch it.
        byte aByte = new Byte( theStringValue ).byteValue();
        if ( debugMode ) LocationLogger.debug(logger, "aByte", aByte, "(com/sap/lcrabapapi/util/BTFilter.java:82)");

        theResult = aByte >= byteLow && aByte <= byteHigh;

        break;
      }
      case TYPE_SHORT: {

        short aShort = new Short( theStringValue ).shortValue();
        if ( debugMode ) LocationLogger.debug(logger, "aShort", aShort, "(com/sap/lcrabapapi/util/BTFilter.java:89)");

        theResult = aShort >= shortLow && aShort <= shortHigh;

        break;
      }
      case TYPE_FLOAT: {

        float aFloat = new Float( theStringValue ).floatValue();
        if ( debugMode ) LocationLogger.debug(logger, "aFloat", aFloat, "(com/sap/lcrabapapi/util/BTFilter.java:96)");

        // A NaN value lies in no range.
        theResult = aFloat >= floatLow && aFloat <= floatHigh;

        break;
      }
      case TYPE_DOUBLE: {

        // As in the float case, any comparison with NaN is false, so NaN never matches.
        double aDouble = new Double( theStringValue ).doubleValue();
        if ( debugMode ) LocationLogger.debug(logger, "aDouble", aDouble, "(com/sap/lcrabapapi/util/BTFilter.java:103)");

        theResult = aDouble >= doubleLow && aDouble <= doubleHigh;

        break;
      }
      case TYPE_DATE: {

        Date aDate = null;
        try {
          // Converts the CIM datetime string into a java.util.Date, so it can be compared with the
          // date bounds.
          aDate = CIMUtil.cimDateTime2Date( theStringValue );
        } catch (LcrException e) {
            // The LcrException is passed along as the cause, together with the key
            // EXCP_ILLEGAL_ARGUMENTS.
            requestHandler.raiseAbapException("Failure to convert from CIM datestring: "
              + theStringValue, EXCP_ILLEGAL_ARGUMENTS, e);
        }
        if ( debugMode ) LocationLogger.debug(logger, "aDate", aDate, "(com/sap/lcrabapapi/util/BTFilter.java:116)");

        theResult = isDateBetweenIncludingLimits( aDate, dateLow, dateHigh );

        break;
      }
      case TYPE_INT: {

        // With intLow 10 and intHigh 20, the value "20" gives 20 >= 10 and 20 <= 20, so it
        // matches; "21" fails the upper test.
        int anInt = new Integer( theStringValue ).intValue();
        if ( debugMode ) LocationLogger.debug(logger, "anInt", anInt, "(com/sap/lcrabapapi/util/BTFilter.java:61)");

        theResult = anInt >= intLow && anInt <= intHigh;

        break;
      }
      case TYPE_LONG: {

        long aLong = new Long( theStringValue ).longValue();
        if ( debugMode ) LocationLogger.debug(logger, "aLong", aLong, "(com/sap/lcrabapapi/util/BTFilter.java:68)");

        theResult = aLong >= longLow && aLong <= longHigh;

        break;
      }
      // Reached for TYPE_NONE, for TYPE_BOOLEAN and for any code outside 0 to 10. The message
      // shows the numeric code and then the CIM type string in parentheses.
      default: {  // TYPE_BOOLEAN not supported

        // throw illegal argument exception
        requestHandler.raiseAbapException("Bad type in BTFilter match: " + cimTypeAsInt + " (" + cimType + ")", EXCP_ILLEGAL_ARGUMENTS );

        break;
      }
    }

    if (debugMode) LocationLogger.debug(logger, "theResult", theResult, "(com/sap/lcrabapapi/util/BTFilter.java:125)");

    // The result stays false only when no case set it to true.
    return theResult;
  }
}
