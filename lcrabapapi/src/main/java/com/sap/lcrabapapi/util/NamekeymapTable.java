package com.sap.lcrabapapi.util;

import com.sap.mw.jco.JCO;

/**
 * Maps each object key to the object's type and name in the ABAP response.
 */
public class NamekeymapTable
	extends JavaAbapResponseTable {
	/**
	 * Constructs a NamekeymapTable.
	 * @param parameters ABAP call parameter list
	 * @param tableName name of the table
	 */
	NamekeymapTable( JCO.ParameterList parameters , String tableName ) {
		super( parameters , tableName );
	}

	/**
	 * Adds a row to the NamekeymapTable.
	 */
	void append( int theObjkey, String theObjtype, String theObjname) {
		// appendRow moves the cursor to the new row, so it must come before the setValue calls.
		// The field names must match the ABAP structure.
		table.appendRow();
		table.setValue( theObjkey , "OBJKEY" );
		table.setValue( theObjtype , "OBJTYPE" );
		table.setValue( theObjname , "OBJNAME" );
	}


}
