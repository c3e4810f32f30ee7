/*
 * Binds a QualifiersTable to a named JCo table parameter and adds nothing to the behavior it
 * inherits.
 */
package com.sap.lcrabapapi.util;

import com.sap.mw.jco.JCO;

public class ClassqualifiersTable extends QualifiersTable {

  ClassqualifiersTable(JCO.ParameterList paramList, String paramName) {
    super(paramList, paramName);
  }
  
}
