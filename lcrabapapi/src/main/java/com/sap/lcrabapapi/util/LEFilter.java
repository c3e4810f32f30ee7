package com.sap.lcrabapapi.util;

import com.sap.lcr.api.cim.CIMInstance;
import com.sap.lcr.api.cim.CIMUtil;
import com.sap.lcr.api.cimclient.LcrException;
import com.sap.lcr.api.log.LocationLogger;
import com.sap.lcr.api.log.Logger;
import com.sap.mw.jco.JCO;

import java.util.Date;

/**
 * Filter to find CIM instances where a property is less than or equal to a particular value.
 */
public class LEFilter
	extends ValueFilter {

	/** For debug and trace messages. */
	static Logger logger = Logger.getLogger( LEFilter.class.getName() );

	/**
	 * Creates a LE filter.
	 * 	@param thePropertyName		name of the property
	 * 	@param theCIMType			string value representing type of CIM value
	 *	@param theValue				string representation of value for less-than-or-equals comparison
	 *	@param theRequestHandler	pointer to request handler
	 */
	LEFilter(String thePropertyName , String theCIMType, String theValue,
			AbapSLDRequestHandler theRequestHandler) throws JCO.J2EEAbapException 
	{
		// Null fourth argument: an LE test has a single bound, given as theValue.
		super(thePropertyName, theCIMType, theValue, null, theRequestHandler);
		// Checked after super() so the base class already holds the value.
		validateLowValue();
	}

	/**
	 * Returns <code>true</code> if the instance satisfies this filter.
	 * @param theInstance	the CIMInstance that is being searched for
	 * @return true if the value of the named property is less than or equal to the test value; false otherwise
	 */
	boolean match( CIMInstance theInstance ) throws JCO.J2EEAbapException {
		boolean theResult = false;
		if (debugMode) {
			String methodName = "LEFilter.match()";
			LocationLogger.som_debug( logger, methodName, "(com/sap/lcrabapapi/util/LEFilter.java:41)" );
		}
		String theStringValue = extractPropertyValue(theInstance);
		// A missing value yields false, so LE and GE are not complements of each other.
		if (theStringValue==null) {
			return false;
		}
		if (debugMode) logFilterVariables(logger);
		// The comparison depends on the C type of the test values of this filter.
		switch (cimTypeAsInt) {
			case TYPE_STRING: // string
				// Written as "not greater" so that equal strings match.
				theResult = !isStringGreater( theStringValue , stringLow );
				break;
			case TYPE_CHAR: // char16
				// Only the first character is compared; an empty value throws
				// StringIndexOutOfBoundsException. The stored "low" value acts as the upper bound
				// here.
				char aChar = theStringValue.charAt(0);
				if (debugMode) {
					LocationLogger.debug( logger , "aChar" , aChar , "(com/sap/lcrabapapi/util/LEFilter.java:75)" );
				}
				theResult = (aChar<=charLow); 
				break;
			case TYPE_BYTE: // sint8
				// Parsing throws NumberFormatException for non-numeric or out-of-range text, e.g.
				// "-129" for sint8.
				byte aByte = new Byte(theStringValue);
				if (debugMode) {
					LocationLogger.debug( logger , "aByte" , aByte , "(com/sap/lcrabapapi/util/LEFilter.java:82)" );
				}
				theResult = (aByte<=byteLow); 
				break;
			case TYPE_SHORT: // sint16
				short aShort = new Short(theStringValue);
				if (debugMode) {
					LocationLogger.debug( logger , "aShort" , aShort , "(com/sap/lcrabapapi/util/LEFilter.java:89)" );
				}
				theResult = (aShort<=shortLow); 
				break;
			case TYPE_INT: // sint32
				int anInt = new Integer(theStringValue);
				if (debugMode) {
					LocationLogger.debug( logger , "anInt" , anInt , "(com/sap/lcrabapapi/util/LEFilter.java:61)" );
				}
				theResult = (anInt<=intLow); 
				break;
			case TYPE_LONG: // sint64
				long aLong = new Long(theStringValue);
				if (debugMode) {
					LocationLogger.debug( logger , "aLong" , aLong , "(com/sap/lcrabapapi/util/LEFilter.java:68)" );
				}
				theResult = (aLong<=longLow); 
				break;
			case TYPE_FLOAT: // real32
				float aFloat = new Float(theStringValue);
				if (debugMode) {
					LocationLogger.debug( logger , "aFloat" , aFloat , "(com/sap/lcrabapapi/util/LEFilter.java:96)" );
				}
				// Any comparison with NaN is false, so a NaN value never matches.
				theResult = (aFloat<=floatLow); 
				break;
			case TYPE_DOUBLE: // real64
				double aDouble = new Double(theStringValue);
				if (debugMode) {
					LocationLogger.debug( logger , "aDouble" , aDouble , "(com/sap/lcrabapapi/util/LEFilter.java:103)" );
				}
				theResult = (aDouble<=doubleLow); 
				break;
			case TYPE_DATE: // datetime
				Date aDate=null;
				try {
					// On conversion failure aDate stays null and the handler is asked to raise
					// ILLEGAL_ARGUMENTS.
					aDate = CIMUtil.cimDateTime2Date(theStringValue);
				} catch ( LcrException exc ) {
					requestHandler.raiseAbapException(
						"Failure to convert from CIM datestring: " + theStringValue , 
						"ILLEGAL_ARGUMENTS", exc );
				}
				if (debugMode) {
					LocationLogger.debug( logger , "aDate" , aDate , "(com/sap/lcrabapapi/util/LEFilter.java:116)" );
				}
				// "Not after" makes the bound inclusive: a date equal to dateLow matches.
				theResult = !aDate.after(dateLow);
				break;
			default:
				requestHandler.raiseAbapException( "Bad type in LEFilter match: "+cimTypeAsInt+
						" ("+cimType+")" , "ILLEGAL_ARGUMENTS" );
		}
		if (debugMode) {
			LocationLogger.debug( logger , "theResult" , theResult , "(com/sap/lcrabapapi/util/LEFilter.java:125)" );
		}
		return theResult;
	}
}
