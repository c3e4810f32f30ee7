/*
 * Fills a JCo table with the values of array properties, one row per element, and tags each row
 * with the integer key of the array it belongs to.
 */
package com.sap.lcrabapapi.util;

import com.sap.lcr.api.cim.CIMValue;
import com.sap.lcr.api.cim.CIMValueArray;
import com.sap.mw.jco.JCO;

import java.util.Iterator;

public class ArrayvaluemapTable extends JavaAbapResponseTable
  implements AbapSLDConstants {

  ArrayvaluemapTable(JCO.ParameterList paramList, String paramName) {
    super(paramList, paramName);
  }

  /**
   * Creates a normal property arraymap entry
   */
  void append( int anArrayKey, String aValue ) {
    // appendRow adds a row and makes it the current row, so the two setValue calls fill the new
    // row and not an earlier one.
    table.appendRow();
    table.setValue(anArrayKey, FIELD_ARRAYKEY);
    table.setValue(aValue, FIELD_VALUE);
  }

  /**
   * Adds one row per element, each with the same key and with the text from getStringvalue. An
   * array of three values under key 5 gives three rows with ARRAYKEY 5; an empty array adds no
   * rows.
   */
  void append( int anArrayKey, CIMValueArray aValueArray ) {
    for ( Iterator iter = aValueArray.iterator(); iter.hasNext(); ) {
      CIMValue cimValue = (CIMValue)iter.next();
      append(anArrayKey, cimValue.getStringvalue());
    }
  }

}
