/*
 * Stand-in for SAP JCo's JCO class (SAP JCo cannot be had here). It keeps only the members the
 * project calls. A Function is built from its interface with the MetaData.add calls and
 * new Function(name, imports, exports, exceptionKeys); this is the stand-in's own small API.
 */
package com.sap.mw.jco;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class JCO {

  /** Field layout: field name to Integer type, or to the row layout of a table field. */
  public static class MetaData implements IMetaData {
    LinkedHashMap fields;

    public MetaData() {
      fields = new LinkedHashMap();
    }

    MetaData(IMetaData aLayout) {
      fields = ((MetaData) aLayout).fields;
    }

    public MetaData add(String aName, int aType) {
      fields.put(aName, new Integer(aType));
      return this;
    }

    public MetaData add(String aName, IMetaData aRowLayout) {
      fields.put(aName, aRowLayout);
      return this;
    }

    /** The row layout of a table field. */
    public IMetaData getMetaData(String aName) {
      Object tmp = field(aName);
      if (!(tmp instanceof IMetaData)) throw new Exception("JCO_ERROR_FIELD_NOT_FOUND", "Field " + aName + " is not a table");
      return (IMetaData) tmp;
    }

    public int getFieldCount() {
      return fields.size();
    }

    public String getName(int index) {
      return (String) new ArrayList(fields.keySet()).get(index);
    }

    public int getType(int index) {
      Object tmp = fields.get(getName(index));
      return tmp instanceof IMetaData ? TYPE_TABLE : ((Integer) tmp).intValue();
    }

    Object field(String aName) {
      Object tmp = fields.get(aName);
      if (tmp == null) throw new Exception("JCO_ERROR_FIELD_NOT_FOUND", "Field " + aName + " not a member of the record");
      return tmp;
    }
  }

  /** Values of the current row; a Record other than a Table has exactly one row. */
  public static class Record extends MetaData {
    ArrayList rows = new ArrayList();
    int row = 0;

    Record(IMetaData aLayout) {
      super(aLayout);
      rows.add(new HashMap());
    }

    Object value(String aName) {
      Object tmp = field(aName);
      if (rows.isEmpty()) throw new Exception("JCO_ERROR_NO_ROW", "Table has no rows");
      Object theValue = ((HashMap) rows.get(row)).get(aName);
      // a table field that was never set reads as an empty table of its layout
      if (theValue == null && tmp instanceof IMetaData) {
        theValue = new Table((IMetaData) tmp);
        ((HashMap) rows.get(row)).put(aName, theValue);
      }
      return theValue;
    }

    void put(String aName, Object aValue) {
      value(aName);
      ((HashMap) rows.get(row)).put(aName, aValue);
    }

    public String getString(String aName) {
      Object tmp = value(aName);
      return tmp == null ? "" : tmp.toString();
    }

    public int getInt(String aName) {
      Object tmp = value(aName);
      if (tmp == null || tmp.toString().trim().length() == 0) return 0;
      try {
        return Integer.parseInt(tmp.toString().trim());
      } catch (NumberFormatException e) {
        throw new Exception("JCO_ERROR_CONVERSION", "Cannot convert " + tmp + " of field " + aName + " to int");
      }
    }

    public Table getTable(String aName) {
      Object tmp = value(aName);
      if (!(tmp instanceof Table)) throw new Exception("JCO_ERROR_FIELD_NOT_FOUND", "Field " + aName + " is not a table");
      return (Table) tmp;
    }

    public void setValue(String aValue, String aName) {
      put(aName, aValue);
    }

    public void setValue(int aValue, String aName) {
      put(aName, new Integer(aValue));
    }

    public void setValue(Table aValue, String aName) {
      put(aName, aValue);
    }
  }

  public static class Table extends Record {

    public Table(IMetaData aRowLayout) {
      super(aRowLayout);
      rows.clear();
    }

    public void appendRow() {
      rows.add(new HashMap());
      row = rows.size() - 1;
    }

    public void setRow(int aRow) {
      row = aRow;
    }

    public int getNumRows() {
      return rows.size();
    }
  }

  public static class ParameterList extends Record {

    public ParameterList(IMetaData aLayout) {
      super(aLayout);
    }
  }

  public static class Function implements Serializable {
    String name;
    ParameterList importList;
    ParameterList exportList;
    AbapException[] exceptionList;

    public Function(String aName, IMetaData anImportLayout, IMetaData anExportLayout, String[] theExceptionKeys) {
      name = aName;
      importList = new ParameterList(anImportLayout);
      exportList = new ParameterList(anExportLayout);
      exceptionList = new AbapException[theExceptionKeys.length];
      for (int i = 0; i < theExceptionKeys.length; i++) exceptionList[i] = new AbapException(theExceptionKeys[i], theExceptionKeys[i]);
    }

    public ParameterList getImportParameterList() {
      return importList;
    }

    public ParameterList getExportParameterList() {
      return exportList;
    }

    public AbapException[] getExceptionList() {
      return exceptionList;
    }
  }

  public static class Exception extends RuntimeException {
    String key;

    public Exception(String aKey, String aMessage) {
      super(aMessage);
      key = aKey;
    }

    public String getKey() {
      return key;
    }
  }

  public static class AbapException extends Exception {

    public AbapException(String aKey, String aMessage) {
      super(aKey, aMessage);
    }
  }

  /** Checked, so the EJB container hands it to the caller as an application exception. */
  public static class J2EEAbapException extends java.lang.Exception {

    public J2EEAbapException(AbapException anAbapException) {
      super(anAbapException.getMessage(), anAbapException);
    }
  }
}
