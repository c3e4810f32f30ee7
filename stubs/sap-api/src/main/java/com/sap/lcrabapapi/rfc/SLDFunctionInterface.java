/*
 * Stand-in for the interface of the ABAP function module through which ABAP programs reach the
 * SLD (the ABAP repository cannot be had here). The RFC stand-in and the tests build their
 * JCO.Function from it.
 */
package com.sap.lcrabapapi.rfc;

import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

public class SLDFunctionInterface {

  public static final String FUNCTION_NAME = "SLDJAVA_ACCESSOR";

  public static final String[] EXCEPTION_KEYS = {
    "ILLEGAL_PROXY_CALL", "ILLEGAL_ARGUMENTS", "NO_SUCH_CLASS", "NO_SUCH_INSTANCE", "NO_SUCH_PROPERTY",
    "INSTANCE_EXISTS", "SLD_SERVER_EXCEPTION", "SLD_CLIENT_EXCEPTION", "SECURITY_EXCEPTION" };

  static final int C = IMetaData.TYPE_CHAR;
  static final int I = IMetaData.TYPE_INT;

  public static JCO.Function newFunction() {
    JCO.MetaData tmpImports = new JCO.MetaData()
      .add("SLDHOST", C).add("SLDPORT", I).add("SLDUSER", C).add("SLDPASSWD", C)
      .add("NAMESPACE", C).add("OPERATION", C).add("INSTANCENAME", C)
      .add("CLASSNAMES", new JCO.MetaData().add("NAME", C))
      .add("INSTANCEID", new JCO.MetaData().add("NAME", C).add("VALUE", C).add("CIMTYPE", C))
      .add("VALUEFILTER", new JCO.MetaData().add("NAME", C).add("CIMTYPE", C).add("OPTION", C).add("FIRST", C).add("SECOND", C))
      .add("QUERYPARAM", new JCO.MetaData().add("NAME", C).add("VALUE", C))
      .add("PROJECTION", new JCO.MetaData().add("NAME", C))
      .add("PROPERTYSET", new JCO.MetaData().add("NAME", C).add("ARRAYKEY", I).add("VALUE", C).add("CIMTYPE", C))
      .add("ARRAYSET", new JCO.MetaData().add("ARRAYKEY", I).add("VALUE", C));
    JCO.MetaData tmpQualifiers = new JCO.MetaData()
      .add("OBJKEY", I).add("QUALNAME", C).add("CIMTYPE", C).add("ARRAYKEY", I).add("VALUE", C);
    JCO.MetaData tmpPropQualifiers = new JCO.MetaData()
      .add("OBJKEY", I).add("PROPNAME", C).add("QUALNAME", C).add("CIMTYPE", C).add("ARRAYKEY", I).add("VALUE", C);
    JCO.MetaData tmpExports = new JCO.MetaData()
      .add("MESSAGE", C)
      .add("NAMEKEYMAP", new JCO.MetaData().add("OBJKEY", I).add("OBJTYPE", C).add("OBJNAME", C))
      .add("CLASSQUALIFIERS", tmpQualifiers)
      .add("PROPERTYLIST", new JCO.MetaData().add("CLASSKEY", I).add("PROPNAME", C).add("CIMTYPE", C).add("ISARRAY", C))
      .add("PROPCLASSQUAL", tmpPropQualifiers)
      .add("INSTQUALIFIERS", tmpQualifiers)
      .add("PROPINSTQUAL", tmpPropQualifiers)
      .add("PROPERTYVALUES", new JCO.MetaData().add("OBJKEY", I).add("PROPNAME", C).add("ARRAYKEY", I).add("VALUE", C))
      .add("ARRAYVALUEMAP", new JCO.MetaData().add("ARRAYKEY", I).add("VALUE", C));
    return new JCO.Function(FUNCTION_NAME, tmpImports, tmpExports, EXCEPTION_KEYS);
  }
}
