package com.sap.lcrabapapi.util;

import com.sap.mw.jco.JCO;

/**
 * Wrapper class for JCO.Table.
 */
public abstract class PropqualTable
	extends JavaAbapResponseTable
	implements AbapSLDConstants {
	/**
	 * Constructs a PropqualTable.
	 * @param parameters ABAP call parameter list
	 * @param tableName name of the table
	 */
	PropqualTable( JCO.ParameterList parameters , String tableName ) {
		// Abstract; PropclassqualTable and PropinstqualTable share this row layout and append.
		super( parameters , tableName );
	}

	/**
	 * Adds a row to the PropqualTable.
	 *
	 */
	void append( int objkey, String propname , String qualname , String cimtype , int arraykey , String value) {
		// appendRow makes the new row current, so it must precede the setValue calls. Each field
		// name must exist in the ABAP structure, or the set fails.
		table.appendRow();
		table.setValue( objkey , "OBJKEY" );
		table.setValue( propname , "PROPNAME" );
		table.setValue( qualname , "QUALNAME" );
		table.setValue( cimtype , "CIMTYPE" );
		table.setValue( arraykey , "ARRAYKEY" );
		table.setValue( value , "VALUE" );
	}

}
