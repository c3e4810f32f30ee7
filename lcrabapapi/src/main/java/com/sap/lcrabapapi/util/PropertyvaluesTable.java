package com.sap.lcrabapapi.util;

import com.sap.mw.jco.JCO;

/**
 * Holds one row per property value; arraykey tells the elements of an array value apart.
 */
public class PropertyvaluesTable
	extends JavaAbapResponseTable
	implements AbapSLDConstants {

	/**
	 * Constructs a PropertyvaluesTable.
	 * @param parameters ABAP call parameter list
	 * @param tableName name of the table
	 */
	PropertyvaluesTable( JCO.ParameterList parameters , String tableName ) {
		super( parameters , tableName );
	}

	/**
	 * Adds a row to the PropertyvaluesTable.
	 *
	 */
	void append( int objkey, String propname , int arraykey , String value) {
		// appendRow makes the new row current; the setValue calls fill it, so the order matters.
		// Field names must match the ABAP structure.
		table.appendRow();
		table.setValue( objkey , "OBJKEY" );
		table.setValue( propname , "PROPNAME" );
		table.setValue( arraykey , "ARRAYKEY" );
		table.setValue( value , "VALUE" );
	}

}
