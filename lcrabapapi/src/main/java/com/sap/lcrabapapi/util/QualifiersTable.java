package com.sap.lcrabapapi.util;

import com.sap.mw.jco.JCO;

/**
 * Abstract base for qualifier tables; subclasses only choose the ABAP table parameter.
 */
public abstract class QualifiersTable
	extends JavaAbapResponseTable
	implements AbapSLDConstants {

	/**
	 * Constructs a QualifiersTable.
	 * @param parameters ABAP call parameter list
	 * @param tableName name of the table
	 */
	QualifiersTable( JCO.ParameterList parameters , String tableName ) {
		super( parameters , tableName );
	}

	/**
	 * Adds a row to the QualifiersTable.
	 *
	 */
	void append( int objkey, String qualname , String cimtype , int arraykey , String value) {
		// appendRow makes the new row current, so it must precede the setValue calls. Field names
		// must exist in the ABAP structure.
		table.appendRow();
		table.setValue( objkey , "OBJKEY" );
		table.setValue( qualname , "QUALNAME" );
		table.setValue( cimtype , "CIMTYPE" );
		table.setValue( arraykey , "ARRAYKEY" );
		table.setValue( value , "VALUE" );
	}
}
