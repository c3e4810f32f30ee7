package com.sap.lcrabapapi.util;

import com.sap.lcr.api.cim.CIMInstance;
import com.sap.lcr.api.cim.CIMUtil;
import com.sap.lcr.api.cimclient.LcrException;
import com.sap.lcr.api.log.LocationLogger;
import com.sap.lcr.api.log.Logger;
import com.sap.mw.jco.JCO;

import java.util.Date;

/**
 * Filter to find CIM instances where a property value is equal to a particular value.
 */
public class EQFilter
	extends ValueFilter {

	/** For debug and trace messages. */
	static Logger logger = Logger.getLogger( EQFilter.class.getName() );

	/**
	 * Creates a EQ filter.
	 * 	@param thePropertyName		name of the property
	 * 	@param theCIMType			string value representing type of CIM value
	 * 	@param theValue				string representation of value to check for equality
	 * 	@param theRequestHandler	pointer to request handler
	 */
	EQFilter(String thePropertyName , String theCIMType, String theValue,
			AbapSLDRequestHandler theRequestHandler) throws JCO.J2EEAbapException 
	{
		// The fourth argument is null because equality tests against a single value, passed as
		// theValue.
		super(thePropertyName, theCIMType, theValue, null, theRequestHandler);
		// Runs after super() so the value handed to the base class is in place before it is
		// checked.
		validateLowValue();
	}

	/**
	 * Returns <code>true</code> if the instance satisfies this filter. The
	 * CIMProperty's value will be converted according to the CIM type of the
	 * filter, and compared to the given comparison value.
	 * @param theInstance	the CIMInstance that is being searched for
	 * @return true if the value of the named CIMProperty is equal to the test value; false otherwise
	 */
	boolean match( CIMInstance theInstance ) throws JCO.J2EEAbapException {
		// Stays false if the type is not handled and the default branch returns.
		boolean theResult = false;
		if (debugMode) {
			String methodName = "EQFilter.match()";
			LocationLogger.som_debug( logger, methodName, "(com/sap/lcrabapapi/util/EQFilter.java:36)" );
		}
		String theStringValue = extractPropertyValue(theInstance);
		// An instance with no value for this property never matches, so EQ, GE and LE all return
		// false for it.
		if (theStringValue==null) return false;
		// The comparison depends on the c type of the test values of the filter.
		switch (cimTypeAsInt) {
			case TYPE_STRING: // string
				theResult = (theStringValue.equals(stringLow));
				break;
			// char16 is compared as the whole string, not just its first character.
			case TYPE_CHAR: // char16
				theResult = (theStringValue.equals(stringLow));
				break;
			case TYPE_BYTE: // sint8
				// Byte, Short, Integer and Long parsing throw NumberFormatException for
				// non-numeric or out-of-range text, e.g. "128" for sint8.
				byte aByte = new Byte(theStringValue);
				if (debugMode) {
					LocationLogger.debug( logger , "aByte" , aByte , "(com/sap/lcrabapapi/util/EQFilter.java:56)" );
				}
				theResult = (byteLow==aByte); 
				break;
			case TYPE_SHORT: // sint16
				short aShort = new Short(theStringValue);
				if (debugMode) {
					LocationLogger.debug( logger , "aShort" , aShort , "(com/sap/lcrabapapi/util/EQFilter.java:63)" );
				}
				theResult = (shortLow==aShort); 
				break;
			case TYPE_INT: // sint32
				int anInt = new Integer(theStringValue);
				if (debugMode) {
					LocationLogger.debug( logger , "anInt" , anInt , "(com/sap/lcrabapapi/util/EQFilter.java:70)" );
				}
				theResult = (intLow==anInt); 
				break;
			case TYPE_LONG: // sint64
				long aLong = new Long(theStringValue);
				if (debugMode) {
					LocationLogger.debug( logger , "aLong" , aLong , "(com/sap/lcrabapapi/util/EQFilter.java:77)" );
				}
				theResult = (longLow==aLong); 
				break;
			case TYPE_FLOAT: // real32
				// Parsed as float so both sides have the same precision; a NaN value never equals
				// anything, itself included.
				float aFloat = new Float(theStringValue);
				if (debugMode) {
					LocationLogger.debug( logger , "aFloat" , aFloat , "(com/sap/lcrabapapi/util/EQFilter.java:84)" );
				}
				theResult = (floatLow==aFloat); 
				break;
			case TYPE_DOUBLE: // real64
				double aDouble = new Double(theStringValue);
				if (debugMode) {
					LocationLogger.debug( logger , "aDouble" , aDouble , "(com/sap/lcrabapapi/util/EQFilter.java:91)" );
				}
				theResult = (doubleLow==aDouble); 
				break;
			case TYPE_DATE: // datetime
				Date aDate=null;
				try {
					// If conversion fails, aDate stays null and the request handler is asked to
					// raise ILLEGAL_ARGUMENTS.
					aDate = CIMUtil.cimDateTime2Date(theStringValue);
				} catch ( LcrException exc ) {
					requestHandler.raiseAbapException(
						"Failure to convert from CIM datestring: " + theStringValue , 
						"ILLEGAL_ARGUMENTS", exc );
				}
				if (debugMode) {
					LocationLogger.debug( logger , "aDate" , aDate , "(com/sap/lcrabapapi/util/EQFilter.java:104)" );
				}
				// Date.equals compares to the millisecond, so dates differing only in milliseconds
				// do not match.
				theResult = (dateLow.equals(aDate));
				break;
			default:
				requestHandler.raiseAbapException( "Bad type in EQFilter match: "+cimTypeAsInt+
						" ("+cimType+")" , "ILLEGAL_ARGUMENTS" );
			}
		if (debugMode) {
			LocationLogger.debug( logger , "theResult" , theResult , "(com/sap/lcrabapapi/util/EQFilter.java:113)" );
		}
		return theResult;
	}
}
