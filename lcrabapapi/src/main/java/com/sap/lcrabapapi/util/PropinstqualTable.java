package com.sap.lcrabapapi.util;

import com.sap.mw.jco.JCO;

/**
 * Wrapper class for JCO.Table.
 */
public class PropinstqualTable
	extends PropqualTable {
	/**
	 * Constructs a PropinstqualTable.
	 * @param parameters ABAP call parameter list
	 * @param tableName name of the table
	 */
	PropinstqualTable( JCO.ParameterList parameters , String tableName ) {
		// Adds nothing; rows are written through PropqualTable.append.
		super( parameters , tableName );
	}

}
