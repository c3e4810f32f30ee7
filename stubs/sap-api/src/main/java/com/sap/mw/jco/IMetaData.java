/*
 * Stand-in for SAP JCo's IMetaData (SAP JCo cannot be had here): the field layout of a
 * parameter list, structure or table.
 */
package com.sap.mw.jco;

import java.io.Serializable;

public interface IMetaData extends Serializable {

  int TYPE_CHAR = 0;
  int TYPE_INT = 8;
  int TYPE_TABLE = 99;

  int getFieldCount();

  String getName(int index);

  int getType(int index);
}
