/*
 * Base for filters that test one named property of a CIM instance against a low limit and an
 * optional high limit. The limits arrive as strings. Once a CIM type name is known, either at
 * construction or later from a property-name-to-type map, prepareForType parses them into the
 * typed field pair for that type and records a type code in cimTypeAsInt. extractPropertyValue and
 * the string and date range helpers serve the abstract match test. Errors go through the request
 * handler's raiseAbapException with a key such as ILLEGAL_ARGUMENTS or SLD_SERVER_EXCEPTION.
 */
package com.sap.lcrabapapi.util;

import com.sap.lcr.api.cim.CIMInstance;
import com.sap.lcr.api.cim.CIMProperty;
import com.sap.lcr.api.cim.CIMUtil;
import com.sap.lcr.api.cimclient.LcrException;
import com.sap.lcr.api.log.LocationLogger;
import com.sap.lcr.api.log.Logger;
import com.sap.mw.jco.JCO;

import java.util.Date;
import java.util.HashMap;

public abstract class ValueFilter implements AbapSLDConstants {
   
   static Logger logger = Logger.getLogger(ValueFilter.class.getName());
  
   /**
    * Set by prepareForTypePriv and left at TYPE_NONE until a type has been prepared, so it shows
    * whether the typed limits below are valid.
    */
   int cimTypeAsInt = TYPE_NONE;
   
   /**
    * Only a low boolean exists because the boolean branch never reads stringHigh, so a boolean
    * filter has a single comparison value.
    */
   boolean booleanLow;
   
   /**
    * Only the pair matching cimType is filled and the rest keep Java defaults (0, '\0', false,
    * null). A High field is set only when stringHigh is non-null.
    */
   char charLow;
   char charHigh;
   
   byte byteLow;
   byte byteHigh;
   
   short shortLow;
   short shortHigh;
   
   int intLow;
   int intHigh;
   
   long longLow;
   long longHigh;
   
   float floatLow;
   float floatHigh;
   
   double doubleLow;
   double doubleHigh;
  
	 Date dateLow;
   Date dateHigh;

   boolean debugMode;
   AbapSLDRequestHandler requestHandler;
   
   String propertyName;
   String cimType;
   
   /**
    * Raw limits as supplied; every typed limit is parsed from these, and validateLowValue and
    * validateHighValue check these rather than the typed fields.
    */
   String stringLow;
   String stringHigh;

   /**
    * When aCIMType is null or empty, the typed fields stay unset and cimTypeAsInt stays TYPE_NONE,
    * so the type must be given later through setType or setTypeFromHash. A non-empty type parses
    * the limits here, so a malformed limit fails at construction.
    */
   ValueFilter(String aPropertyName, String aCIMType, String aLowValue, String aHighValue, AbapSLDRequestHandler aHandler) throws JCO.J2EEAbapException {
       // Constructor
	   propertyName = aPropertyName;
	   requestHandler = aHandler;
       debugMode = aHandler.getDebugMode();
       
	   stringLow = aLowValue;
	   stringHigh = aHighValue;
       
       // If type was supplied, prepare for the the filtering
       // on that type.
       if (aCIMType != null && aCIMType.length() > 0) 
		  setType(aCIMType);
   }
   
   /**
    * Returns the value as an unconverted string, or null when the instance has no property named
    * propertyName; callers must handle that null before parsing.
    */
   String extractPropertyValue (CIMInstance anInstance) {
       // Extracts the property value that's to be filtered for
	   CIMProperty aCIMProperty = anInstance.getPropertyByName(propertyName);
	   if (debugMode) LocationLogger.debug(logger, "aCIMProperty", aCIMProperty, "(com/sap/lcrabapapi/util/ValueFilter.java:111)");

	   if (aCIMProperty == null) return null;
       
	   String aPropertyValue = aCIMProperty.getValue();
	   if (debugMode) LocationLogger.debug(logger, "aPropertyValue", aPropertyValue, "(com/sap/lcrabapapi/util/ValueFilter.java:121)");
       return aPropertyValue;
   }
    
   void setType(String aCIMType) throws JCO.J2EEAbapException {
       // prepare the filter for the indicated data type
       cimType = aCIMType;
       prepareForType();
   }
   
   void setTypeFromHash (HashMap aPropertyName2typeHash) throws JCO.J2EEAbapException {
       // Get the data type of the property to be filtered on from the hash,
       // in which data types are stored by property name.
       String aType = (String)aPropertyName2typeHash.get(propertyName);
       // The filter's property has no entry in the map, so no type can be prepared; this is
       // reported as a server-side error rather than bad input.
       if (aType == null) {
           requestHandler.raiseAbapException("ValueFilter.setTypeFromHash(): missing filter property type info", "SLD_SERVER_EXCEPTION");
       }
       else setType(aType);
   }
   
   void prepareForType() throws JCO.J2EEAbapException {
       // Perform initial checks and conversions before filtering
       if (debugMode) {
       		String methodName = "ValueFilter.prepareForType()";
       		LocationLogger.som_debug(logger, methodName, "(com/sap/lcrabapapi/util/ValueFilter.java:156)");
       }
       prepareForTypePriv();
       if (debugMode) logFilterVariables(logger);
   }
   
   void prepareForTypePriv() throws JCO.J2EEAbapException {
       // Converts the low/high limit strings into the fields matching the CIM type
       if (cimType == null || cimType.length() == 0) {
           requestHandler.raiseAbapException("ValueFilter.prepareForTypePriv(): type is undefined/invalid", "SLD_SERVER_EXCEPTION");
       }
       // Strings need no conversion, and comparisons use stringLow and stringHigh directly.
       if (cimType.equals("string")) {
           cimTypeAsInt = TYPE_STRING;
           return;
       }
       if (cimType.equals("boolean")) {
           cimTypeAsInt = TYPE_BOOLEAN;
           // new Boolean(String) gives true only for "true" in any letter case; any other text,
           // and null, gives false.
           booleanLow = new Boolean(stringLow).booleanValue();
           return;
       }
       if (cimType.equals("char16")) {
           cimTypeAsInt = TYPE_CHAR;
           // Only the first character of each limit is kept, so "abc" becomes 'a'; stringLow must
           // be non-null and non-empty for charAt to succeed.
           charLow = stringLow.charAt(0);
           if (stringHigh != null) charHigh = stringHigh.charAt(0);
           return;
       }
       // Each unsigned CIM type up to uint32 takes the next wider signed Java type, so its whole
       // range fits; uint64 shares long with sint64. For example, a byte holds -128 to 127.
       if (cimType.equals("sint8")) {
           cimTypeAsInt = TYPE_BYTE;
           // Parsing is decimal and range-checked: "200" exceeds 127 and throws
           // NumberFormatException, which is not turned into an ABAP exception here.
           byteLow = new Byte(stringLow).byteValue();
           if (stringHigh != null) byteHigh = new Byte(stringHigh).byteValue();
           return;
       }
       if (cimType.equals("uint8") || cimType.equals("sint16")) {
           // For example, a uint8 limit of "255" becomes shortLow 255, which a byte could not
           // hold.
           cimTypeAsInt = TYPE_SHORT;
           shortLow = new Short(stringLow).shortValue();
           if (stringHigh != null) shortHigh = new Short(stringHigh).shortValue();
           return;
       }
       if (cimType.equals("uint16") || cimType.equals("sint32")) {
           cimTypeAsInt = TYPE_INT;
           intLow = new Integer(stringLow).intValue();
           if (stringHigh != null) intHigh = new Integer(stringHigh).intValue();
           return;
       }
       if (cimType.equals("uint32") || cimType.equals("uint64") || cimType.equals("sint64")) {
           // A uint64 limit above 9223372036854775807 does not fit a long and makes the parse
           // throw NumberFormatException.
           cimTypeAsInt = TYPE_LONG;
           longLow = new Long(stringLow).longValue();
           if (stringHigh != null) longHigh = new Long(stringHigh).longValue();
           return;
       }
       if (cimType.equals("real32")) {
           cimTypeAsInt = TYPE_FLOAT;
           floatLow = new Float(stringLow).floatValue();
           if (stringHigh != null) floatHigh = new Float(stringHigh).floatValue();
           return;
       }
       if (cimType.equals("real64")) {
           cimTypeAsInt = TYPE_DOUBLE;
           doubleLow = new Double(stringLow).doubleValue();
           if (stringHigh != null) doubleHigh = new Double(stringHigh).doubleValue();
           return;
       }
       if (cimType.equals("datetime")) {
       		// date2convert tracks which limit is being converted, so the message names the string
       		// that failed: if the low parses and the high does not, the high string is reported.
       		String date2convert = null;
           cimTypeAsInt = TYPE_DATE;
           try {
           		date2convert = stringLow;
           		dateLow = CIMUtil.cimDateTime2Date(stringLow);
           		if (stringHigh != null) {
           			date2convert = stringHigh;
           			dateHigh = CIMUtil.cimDateTime2Date(stringHigh);
           		}
           }
           catch (LcrException e) {
           		// The LcrException is passed on as the cause, and the failure is classed as
           		// ILLEGAL_ARGUMENTS since it comes from the supplied limit text.
           		requestHandler.raiseAbapException(
           			"Failure to convert from CIM datestring: " + date2convert, "ILLEGAL_ARGUMENTS", e);
           }
       }
       else requestHandler.raiseAbapException("ValueFilter.prepareForTypePriv(): bad type: " + cimType, "SLD_SERVER_EXCEPTION");
   }
   
   /**
    * Decides whether one instance passes this filter; every non-abstract subclass must supply the
    * test.
    */
   abstract boolean match(CIMInstance anInstance) throws JCO.J2EEAbapException;
   
   boolean isStringLess(String aTestString, String aLimitString) {
       if (debugMode) {
       		String methodName = "ValueFilter.isStringLess()";
       		LocationLogger.som_debug(logger, methodName, "(com/sap/lcrabapapi/util/ValueFilter.java:269)");
       		LocationLogger.debug(logger, "aTestString", aTestString, "(com/sap/lcrabapapi/util/ValueFilter.java:270)");
       		LocationLogger.debug(logger, "aLimitString", aLimitString, "(com/sap/lcrabapapi/util/ValueFilter.java:271)");
       }
       // compareTo orders by UTF-16 code units, so the test is case-sensitive: "Zebra" is less
       // than "apple" because 'Z' (90) precedes 'a' (97).
       boolean theResult = aTestString.compareTo(aLimitString) < 0;
       if (debugMode) LocationLogger.debug(logger, "theResult", theResult, "(com/sap/lcrabapapi/util/ValueFilter.java:275)");
       return theResult;
   }
   
   boolean isStringGreater(String aTestString, String aLimitString) {
       if (debugMode) {
           String methodName = "ValueFilter.isStringGreater()";
           LocationLogger.som_debug(logger, methodName, "(com/sap/lcrabapapi/util/ValueFilter.java:284)");
           LocationLogger.debug(logger, "aTestString", aTestString, "(com/sap/lcrabapapi/util/ValueFilter.java:285)");
           LocationLogger.debug(logger, "aLimitString", aLimitString, "(com/sap/lcrabapapi/util/ValueFilter.java:286)");
       }
       boolean theResult = aTestString.compareTo(aLimitString) > 0;
       if (debugMode) LocationLogger.debug(logger, "theResult", theResult, "(com/sap/lcrabapapi/util/ValueFilter.java:290)");
       return theResult;
   }
   
   boolean isStringBetweenIncludingLimits(String aString2test, String aLow, String aHigh) {
       if (debugMode) {
           String methodName = "ValueFilter.isStringBetweenIncludingLimits()";
           LocationLogger.som_debug(logger, methodName, "(com/sap/lcrabapapi/util/ValueFilter.java:299)");
           LocationLogger.debug(logger, "aString2test", aString2test, "(com/sap/lcrabapapi/util/ValueFilter.java:300)");
           LocationLogger.debug(logger, "aLow", aLow, "(com/sap/lcrabapapi/util/ValueFilter.java:301)");
           LocationLogger.debug(logger, "aHigh", aHigh, "(com/sap/lcrabapapi/util/ValueFilter.java:302)");
       }
       // Both ends are inclusive. With low "b" and high "d", "b", "c9" and "d" match but "da" does
       // not, since it sorts after "d"; if low sorts after high, nothing matches.
       boolean theResult = !isStringLess(aString2test, aLow) && !isStringGreater(aString2test, aHigh);
       if (debugMode) LocationLogger.debug(logger, "theResult", theResult, "(com/sap/lcrabapapi/util/ValueFilter.java:306)");
       return theResult;
   }
   
   boolean isDateBetweenIncludingLimits(Date aDate2test, Date aLow, Date aHigh) {
       if (debugMode) {
       		String methodName = "ValueFilter.isDateBetweenIncludingLimits()";
       		LocationLogger.som_debug(logger, methodName, "(com/sap/lcrabapapi/util/ValueFilter.java:315)");
       		LocationLogger.debug(logger, "aDate2test", aDate2test, "(com/sap/lcrabapapi/util/ValueFilter.java:316)");
       		LocationLogger.debug(logger, "aLow", aLow, "(com/sap/lcrabapapi/util/ValueFilter.java:317)");
       		LocationLogger.debug(logger, "aHigh", aHigh, "(com/sap/lcrabapapi/util/ValueFilter.java:318)");
       }
       // Also inclusive: a date equal to aLow is not before it and so matches. Dates compare by
       // millisecond instant.
       boolean theResult = !aDate2test.before(aLow) && !aDate2test.after(aHigh);
       if (debugMode) LocationLogger.debug(logger, "theResult", theResult, "(com/sap/lcrabapapi/util/ValueFilter.java:322)");
       return theResult;
   }
   
   void validateLowValue() throws JCO.J2EEAbapException {
       // Checks only for null, so an empty low string passes here and is left to the type
       // conversion.
       if (stringLow == null) 
           requestHandler.raiseAbapException("Undefined low filter value", "ILLEGAL_ARGUMENTS");
   }
   
   void validateHighValue() throws JCO.J2EEAbapException {
       if (stringHigh == null) requestHandler.raiseAbapException("Undefined high filter value", "ILLEGAL_ARGUMENTS");
   }
   
   void logFilterVariables (Logger aLogger) {
	   // Logs every typed field, including those for other types, which still hold their defaults.
	   // The debugMode test repeats the one in prepareForType, so a direct caller also logs only
	   // in debug mode.
	   if (debugMode) {
	   		LocationLogger.debug(aLogger, "propertyName", propertyName, "(com/sap/lcrabapapi/util/ValueFilter.java:344)");
			LocationLogger.debug(aLogger, "cimType", cimType, "(com/sap/lcrabapapi/util/ValueFilter.java:345)");
			LocationLogger.debug(aLogger, "cimTypeAsInt", cimTypeAsInt, "(com/sap/lcrabapapi/util/ValueFilter.java:346)");
			LocationLogger.debug(aLogger, "stringLow", stringLow, "(com/sap/lcrabapapi/util/ValueFilter.java:347)");
			LocationLogger.debug(aLogger, "stringHigh", stringHigh, "(com/sap/lcrabapapi/util/ValueFilter.java:348)");
			LocationLogger.debug(aLogger, "booleanLow", booleanLow, "(com/sap/lcrabapapi/util/ValueFilter.java:349)");
			LocationLogger.debug(aLogger, "charLow", charLow, "(com/sap/lcrabapapi/util/ValueFilter.java:350)");
			LocationLogger.debug(aLogger, "charHigh", charHigh, "(com/sap/lcrabapapi/util/ValueFilter.java:351)");
			LocationLogger.debug(aLogger, "byteLow", byteLow, "(com/sap/lcrabapapi/util/ValueFilter.java:352)");
			LocationLogger.debug(aLogger, "byteHigh", byteHigh, "(com/sap/lcrabapapi/util/ValueFilter.java:353)");
			LocationLogger.debug(aLogger, "shortLow", shortLow, "(com/sap/lcrabapapi/util/ValueFilter.java:354)");
			LocationLogger.debug(aLogger, "shortHigh", shortHigh, "(com/sap/lcrabapapi/util/ValueFilter.java:355)");
			LocationLogger.debug(aLogger, "intLow", intLow, "(com/sap/lcrabapapi/util/ValueFilter.java:356)");
			LocationLogger.debug(aLogger, "intHigh", intHigh, "(com/sap/lcrabapapi/util/ValueFilter.java:357)");
			LocationLogger.debug(aLogger, "longLow", longLow, "(com/sap/lcrabapapi/util/ValueFilter.java:358)");
			LocationLogger.debug(aLogger, "longHigh", longHigh, "(com/sap/lcrabapapi/util/ValueFilter.java:359)");
			LocationLogger.debug(aLogger, "floatLow", floatLow, "(com/sap/lcrabapapi/util/ValueFilter.java:360)");
			LocationLogger.debug(aLogger, "floatHigh", floatHigh, "(com/sap/lcrabapapi/util/ValueFilter.java:361)");
			LocationLogger.debug(aLogger, "doubleLow", doubleLow, "(com/sap/lcrabapapi/util/ValueFilter.java:362)");
			LocationLogger.debug(aLogger, "doubleHigh", doubleHigh, "(com/sap/lcrabapapi/util/ValueFilter.java:363)");
			LocationLogger.debug(aLogger, "dateLow", dateLow, "(com/sap/lcrabapapi/util/ValueFilter.java:364)");
			LocationLogger.debug(aLogger, "dateHigh", dateHigh, "(com/sap/lcrabapapi/util/ValueFilter.java:365)");
	   }
   }
   
}
