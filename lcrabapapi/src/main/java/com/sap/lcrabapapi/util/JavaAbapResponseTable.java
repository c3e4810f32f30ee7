package com.sap.lcrabapapi.util;

import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

/**
 * This class provides an incarnation of an ABAP structure like JCO.Table,
 * built from the metadata of an ABAP table parameter.
 */
public abstract class JavaAbapResponseTable {

	/** JCO (BAPI) table */
	JCO.Table table;

	/**
	 * Constructs a JavaAbapResponseTable.
	 * @param parameters ABAP call parameter list
	 * @param tableName name of the ABAP table parameter
	 */
	JavaAbapResponseTable(JCO.ParameterList parameters , String tableName ) {
		// Get the ABAP table structure and use it to construct an empty table. 
		IMetaData tableMetaData = parameters.getMetaData( tableName );
		// The table starts empty and has exactly the row layout of the named ABAP table parameter;
		// the append methods fill it.
		table = new JCO.Table(tableMetaData);
	}
	
	/**
	 * Returns the underlying JCO.Table.
	 * @return the JCO.Table
	 */
	JCO.Table getTable() {
		// Returns the live table, so rows appended later show up for the caller.
		return table;
	}

}
