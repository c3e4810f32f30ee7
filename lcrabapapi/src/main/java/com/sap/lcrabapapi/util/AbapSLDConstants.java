/*
 * Constants shared by the RFC interface code: CIM operation names, parameter and table field
 * names, ABAP range options and flag values, numeric CIM type codes and ABAP exception keys. As
 * interface fields they are implicitly public static final. Classes that implement this interface,
 * such as BTFilter and ArrayvaluemapTable, use the constants unqualified, while CPFilter, which
 * does not implement it, writes AbapSLDConstants.TYPE_STRING.
 */
package com.sap.lcrabapapi.util;

public interface AbapSLDConstants {

  // important constants 
  String EMPTY_STRING = "";

  // names of supported CIM operations
  String OP_AssociatorNames   = "AssociatorNames";
  String OP_Associators       = "Associators";
  String OP_CreateInstance    = "CreateInstance";
  String OP_DeleteAllInstances= "DeleteAllInstances";
  String OP_DeleteInstance    = "DeleteInstance";
  String OP_EnumerateInstanceNames = "EnumerateInstanceNames";
  String OP_EnumerateInstances = "EnumerateInstances";
  String OP_GetInstance       = "GetInstance";
  String OP_GetObjectServer   = "GetObjectServer";
  String OP_GetProperty       = "GetProperty";
  String OP_ModifyInstance    = "ModifyInstance";
  String OP_ReferenceNames    = "ReferenceNames";
  String OP_References        = "References";
  String OP_SetProperty       = "SetProperty";

  String OP_GetClass       = "GetClass";
  
  // Internal pseudo operation
  String OP_Ping              = "Ping";

  // name types for name value pairs
  String TYPE_INSTANCE        = "I";
  /**
   * Despite the TYPE_ prefix these two are Strings, unlike the int CIM type codes further down.
   */
  String TYPE_CLASS           = "C";

  // parameter names of parameter passed over table PARAMETERS
  String PARAM_SLDHOST         = "SLDHOST";
  String PARAM_SLDPORT         = "SLDPORT";
  String PARAM_SLDUSER         = "SLDUSER";
  String PARAM_SLDPASSWD       = "SLDPASSWD";
  String PARAM_NAMESPACE       = "NAMESPACE";
  String PARAM_OPERATION       = "OPERATION";
  String PARAM_INSTANCENAME    = "INSTANCENAME";
  String PARAM_CLASSNAMES      = "CLASSNAMES";
  String PARAM_CLASSNAME       = "CLASSNAME";
  String PARAM_INSTANCEID      = "INSTANCEID";
  String PARAM_VALUEFILTER     = "VALUEFILTER";
  String PARAM_QUERYPARAM      = "QUERYPARAM";
  String PARAM_PROJECTION      = "PROJECTION";
  String PARAM_PROPERTYSET     = "PROPERTYSET";
  String PARAM_ARRAYSET        = "ARRAYSET";
  String PARAM_MESSAGE         = "MESSAGE";

  /**
   * PARAM_ARRAYVALUEMAP pairs with the ARRAYKEY and VALUE fields that ArrayvaluemapTable writes
   * into each row.
   */
  String PARAM_NAMEKEYMAP      = "NAMEKEYMAP";
  String PARAM_CLASSQUALIFIERS = "CLASSQUALIFIERS";
  String PARAM_PROPERTYLIST    = "PROPERTYLIST";
  String PARAM_PROPCLASSQUAL   = "PROPCLASSQUAL";
  String PARAM_INSTQUALIFIERS  = "INSTQUALIFIERS";
  String PARAM_PROPINSTQUAL    = "PROPINSTQUAL";
  String PARAM_PROPERTYVALUES  = "PROPERTYVALUES";
  String PARAM_ARRAYVALUEMAP   = "ARRAYVALUEMAP";
  
  // Common fieldnames in the internal tables of the RFC Interface
  String FIELD_NAME            = "NAME";
  /**
   * ArrayvaluemapTable.append fills every row it adds through FIELD_ARRAYKEY and FIELD_VALUE.
   */
  String FIELD_ARRAYKEY        = "ARRAYKEY";
  String FIELD_VALUE           = "VALUE";
  String FIELD_CIMTYPE         = "CIMTYPE";
  String FIELD_OPTION          = "OPTION";
  String FIELD_FIRST           = "FIRST";
  String FIELD_SECOND          = "SECOND";
  String FIELD_MESSAGE         = "MESSAGE";
  String FIELD_OBJKEY          = "OBJKEY";
  String FIELD_OBJTYPE         = "OBJTYPE";
  String FIELD_OBJNAME         = "OBJNAME";
  String FIELD_QUALNAME        = "QUALNAME";
  String FIELD_CLASSKEY        = "CLASSKEY";
  String FIELD_PROPNAME        = "PROPNAME";
  String FIELD_ISARRAY         = "ISARRAY";

  // Fieldnames for request variables
  String FIELD_AssocClass           = "AssocClass";
  /**
   * These use the mixed-case spelling of CIM request parameters, not the upper-case spelling of
   * the ABAP table fields above.
   */
  String FIELD_ResultClass          = "ResultClass";
  String FIELD_Role                 = "Role";
  String FIELD_ResultRole           = "ResultRole";
  String FIELD_IncludeQualifiers    = "IncludeQualifiers";
  String FIELD_LocalOnly            = "LocalOnly";
  String FIELD_DeepInheritance      = "DeepInheritance";
  String FIELD_ClassData            = "ClassData";
  String FIELD_TraceLevel           = "TraceLevel";

  String FIELD_NoSubclasses         = "NoSubclasses";

  String TYPE_REF             = "ref";

  // different often used values
  String VALUE_SPACE          = " ";
  /**
   * ABAP character flags mark true with X and false with a single space.
   */
  String VALUE_X              = "X";

  // range option fields
  String OPTION_EQ            = "EQ";
  /**
   * These are the ABAP range table options: equal, between, greater or equal, less or equal, and
   * contains pattern.
   */
  String OPTION_BT            = "BT";
  String OPTION_GE            = "GE";
  String OPTION_LE            = "LE";
  String OPTION_CP            = "CP";

  // numeric representation of the CIMTypes internally defined in util package
  int TYPE_NONE = 0;
  /**
   * Together with TYPE_NONE above, these are the values of cimTypeAsInt. BTFilter handles codes 2
   * through 10 and raises EXCP_ILLEGAL_ARGUMENTS for 0, for 1 and for any other value; CPFilter
   * accepts only TYPE_STRING, which is 2.
   */
  int TYPE_BOOLEAN = 1;
  int TYPE_STRING = 2;
  int TYPE_CHAR = 3;
  int TYPE_BYTE = 4;
  int TYPE_SHORT = 5;
  int TYPE_INT = 6;
  int TYPE_LONG = 7;
  int TYPE_FLOAT = 8;
  int TYPE_DOUBLE = 9;
  int TYPE_DATE = 10;

  int INVALID_ARRAYKEY = 0;
  /**
   * Named booleans, so an argument reads as an array or a simple property instead of a bare true
   * or false.
   */
  boolean IS_PROPERTY_ARRAY = true;
  boolean IS_SIMPLE_PROPERTY = false;
  String NULL_PROPERTY_NAME = null;
  /**
   * Each typed null has a declared type, so passing it selects the matching Java overload where a
   * bare null could be ambiguous.
   */
  PropqualTable NULL_PROPQUAL_TABLE = null;
  QualifiersTable NULL_QUALIFIERS_TABLE = null;
  PropertylistTable NULL_PROPERTYLIST_TABLE = null;
  
  // ABAP exception keys
  String EXCP_ILLEGAL_PROXY_CALL = "ILLEGAL_PROXY_CALL";
  /**
   * Keys passed to raiseAbapException; both filters use EXCP_ILLEGAL_ARGUMENTS for unsupported
   * types, and BTFilter also uses it for a date string that cannot be converted.
   */
  String EXCP_ILLEGAL_ARGUMENTS = "ILLEGAL_ARGUMENTS";
  String EXCP_NO_SUCH_CLASS = "NO_SUCH_CLASS";
  String EXCP_NO_SUCH_INSTANCE = "NO_SUCH_INSTANCE";
  String EXCP_NO_SUCH_PROPERTY = "NO_SUCH_PROPERTY";
  String EXCP_INSTANCE_EXISTS = "INSTANCE_EXISTS";
  String EXCP_SLD_SERVER_EXCEPTION = "SLD_SERVER_EXCEPTION";
  String EXCP_SLD_CLIENT_EXCEPTION = "SLD_CLIENT_EXCEPTION";
  String EXCP_SECURITY_EXCEPTION = "SECURITY_EXCEPTION";

  /**
   * The prefix includes the scheme separator, so a startsWith check on a URL compares the complete
   * scheme.
   */
  String HTTPS_PROTOCOL_PREFIX = "https://";
}
