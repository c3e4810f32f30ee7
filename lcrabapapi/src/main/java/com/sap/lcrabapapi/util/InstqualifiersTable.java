package com.sap.lcrabapapi.util;

import com.sap.mw.jco.JCO;

/**
 * Adds nothing; rows are written through QualifiersTable.append.
 */
public class InstqualifiersTable
	extends QualifiersTable {
	/**
	 * Constructs an InstqualifiersTable.
	 * @param parameters ABAP call parameter list
	 * @param tableName name of the table
	 */
	InstqualifiersTable( JCO.ParameterList parameters , String tableName ) {
		super( parameters , tableName );
	}

}
