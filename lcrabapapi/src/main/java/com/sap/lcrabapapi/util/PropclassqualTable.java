package com.sap.lcrabapapi.util;

import com.sap.mw.jco.JCO;

/**
 * Wrapper class for JCO.Table.
 */
public class PropclassqualTable
	extends PropqualTable {
	/**
	 * Constructs a PropclassqualTable.
	 * @param parameters ABAP call parameter list
	 * @param tableName name of the table
	 */
	PropclassqualTable( JCO.ParameterList parameters , String tableName ) {
		// Adds nothing; rows are written through PropqualTable.append.
		super( parameters , tableName );
	}

}
