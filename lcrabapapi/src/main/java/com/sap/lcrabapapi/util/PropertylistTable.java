package com.sap.lcrabapapi.util;

import com.sap.mw.jco.JCO;

public class PropertylistTable
	extends JavaAbapResponseTable
	implements AbapSLDConstants {

	/**
	 * Constructs a PropertylistTable.
	 * @param parameters ABAP call parameter list
	 * @param tableName name of the table
	 */
	PropertylistTable( JCO.ParameterList parameters , String tableName ) {
		// Row layout comes from the named ABAP table parameter.
		super( parameters , tableName );
	}

	/**
	 * Adds a row to the PropertylistTable.
	 *
	 */
	void append( int classkey, String propname , String cimtype , boolean isArray) {
		String isArrayStringValue;
		// ABAP flag convention: "X" means true and a blank means false.
		if (isArray) {
			isArrayStringValue = "X";
		}else {
			isArrayStringValue = " ";
		}
		// appendRow positions the table on the new row; the setValue calls below fill that row, so
		// this must come first.
		table.appendRow();
		table.setValue( classkey , "CLASSKEY" );
		table.setValue( propname , "PROPNAME" );
		table.setValue( cimtype , "CIMTYPE" );
		table.setValue( isArrayStringValue , "ISARRAY" );
	}

}
