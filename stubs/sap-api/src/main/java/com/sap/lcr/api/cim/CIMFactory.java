/*
 * Stand-in for SAP's CIM client API CIMFactory (SAP's libraries cannot be had here): builds CIM elements, checks values against their CIM type and parses object paths in the DMTF form.
 */
package com.sap.lcr.api.cim;

import com.sap.lcr.api.cimclient.LcrException;

import java.math.BigInteger;

public class CIMFactory {

  public static CIMClass cimClass(String aName) {
    return new CIMClass(aName);
  }

  public static CIMInstance instance(String aClassname) {
    return new CIMInstance(aClassname);
  }

  public static CIMInstancename instancename(String aClassname, CIMKeybindingList theKeybindings) {
    return new CIMInstancename(aClassname, theKeybindings);
  }

  public static CIMKeybindingList keybindingList(int aCapacity) {
    return new CIMKeybindingList(aCapacity);
  }

  public static CIMKeybinding keybinding(String aName, CIMValueReference aValueReference) {
    return new CIMKeybinding(aName, "ref", null, aValueReference);
  }

  public static CIMKeybinding keybinding(String aName, String aType, String aValue) throws ItemConstructionExcp {
    checkValue(aType, aValue);
    return new CIMKeybinding(aName, aType, aValue, null);
  }

  public static CIMValue value(String aValue) {
    return new CIMValue(aValue);
  }

  public static CIMValueArray valueArray(String[] theValues) {
    CIMValueArray theArray = new CIMValueArray();
    for (int i = 0; i < theValues.length; i++) theArray.values.add(new CIMValue(theValues[i]));
    return theArray;
  }

  public static CIMValueReference valueReference(ICIMObjRef anObjRef) {
    return new CIMValueReference(anObjRef);
  }

  public static CIMPropertyValue propertyValue(CIMItem aValue) {
    return new CIMPropertyValue(aValue);
  }

  public static CIMProperty property(String aName, String aType, String aValue) throws ItemConstructionExcp {
    checkValue(aType, aValue);
    return new CIMProperty(aName, aType, aValue == null ? null : new CIMValue(aValue));
  }

  public static CIMProperty property(String aName, String aType, CIMValue aValue) throws ItemConstructionExcp {
    checkValue(aType, aValue == null ? null : aValue.getStringvalue());
    return new CIMProperty(aName, aType, aValue);
  }

  public static CIMPropertyArray propertyArray(String aName, String aType) throws ItemConstructionExcp {
    checkValue(aType, null);
    return new CIMPropertyArray(aName, aType);
  }

  public static CIMPropertyReference propertyReference(String aName, CIMValueReference aValueReference) {
    return new CIMPropertyReference(aName, aValueReference);
  }

  public static CIMQualifier qualifier(String aName, String aType, String aValue) {
    return new CIMQualifier(aName, aType, aValue, null);
  }

  public static CIMQualifier qualifier(String aName, String aType, String[] theValues) {
    return new CIMQualifier(aName, aType, null, valueArray(theValues));
  }

  /**
   * Throws ItemConstructionExcp for an unknown CIM type, or for a value that is not valid for
   * the type; a null value is only checked for its type.
   */
  public static void checkValue(String aType, String aValue) throws ItemConstructionExcp {
    boolean isValid = true;
    if (aType == null) throw new ItemConstructionExcp("Unknown CIM type: null");
    boolean isInteger = aType.matches("[us]int(8|16|32|64)");
    if (!isInteger && !aType.matches("string|boolean|char16|datetime|real32|real64"))
      throw new ItemConstructionExcp("Unknown CIM type: " + aType);
    if (aValue == null) return;
    try {
      // A datetime value passes only if cimDateTime2Date parses it as a timestamp,
      // yyyymmddhhmmss.mmmmmmsutc; the interval form that the CIM datetime type also allows,
      // ddddddddhhmmss.mmmmmm:000, fails here and gives ItemConstructionExcp.
      if (aType.equals("boolean")) isValid = aValue.equalsIgnoreCase("true") || aValue.equalsIgnoreCase("false");
      else if (aType.equals("char16")) isValid = aValue.length() == 1;
      else if (aType.equals("datetime")) CIMUtil.cimDateTime2Date(aValue);
      else if (aType.startsWith("real")) Double.parseDouble(aValue);
      else if (isInteger) {
        int bits = Integer.parseInt(aType.substring(4));
        BigInteger tmpValue = new BigInteger(aValue);
        BigInteger tmpLow = aType.startsWith("u") ? BigInteger.ZERO : BigInteger.ONE.shiftLeft(bits - 1).negate();
        BigInteger tmpHigh = aType.startsWith("u") ? BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE) : BigInteger.ONE.shiftLeft(bits - 1).subtract(BigInteger.ONE);
        isValid = tmpValue.compareTo(tmpLow) >= 0 && tmpValue.compareTo(tmpHigh) <= 0;
      }
    } catch (NumberFormatException e) {
      isValid = false;
    } catch (LcrException e) {
      isValid = false;
    }
    if (!isValid) throw new ItemConstructionExcp("Value " + aValue + " is not valid for CIM type " + aType);
  }

  /** The instance name a string denotes; a path gives the instance name it holds. */
  public static CIMInstancename createInstancenameFromString(String aName) throws LcrException {
    CIMInstancename theName = createObjPathFromString(aName).getInstancename();
    if (theName == null) throw new LcrException(4, "Not an instance name: " + aName);
    return theName;
  }

  /**
   * Parses an instance name Class.Key="v",Num=5, a local instance path namespace:Class.Key="v",
   * a full instance path //host:port/namespace:Class.Key="v" or a class path (a class name with
   * no keys). A malformed string gives status 4, INVALID_PARAMETER.
   */
  public static ICIMObjRef createObjPathFromString(String aPath) throws LcrException {
    String tmpHost = null;
    String tmpNamespace = null;
    String tmpRest = aPath == null ? "" : aPath.trim();
    if (tmpRest.startsWith("//")) {
      int tmpSlash = tmpRest.indexOf('/', 2);
      if (tmpSlash < 0) throw new LcrException(4, "Malformed object path: " + aPath);
      tmpHost = tmpRest.substring(2, tmpSlash);
      tmpRest = tmpRest.substring(tmpSlash + 1);
    }
    int tmpDot = tmpRest.indexOf('.');
    String tmpClassname = tmpDot < 0 ? tmpRest : tmpRest.substring(0, tmpDot);
    int tmpColon = tmpClassname.lastIndexOf(':');
    if (tmpColon >= 0) {
      tmpNamespace = tmpClassname.substring(0, tmpColon);
      tmpClassname = tmpClassname.substring(tmpColon + 1);
    }
    if (!tmpClassname.matches("[A-Za-z_][A-Za-z0-9_]*")) throw new LcrException(4, "Malformed object path: " + aPath);
    if (tmpDot < 0) return new CIMObjectpath(aPath.trim());
    CIMInstancename tmpName = new CIMInstancename(tmpClassname, parseKeybindings(tmpRest.substring(tmpDot + 1), aPath));
    if (tmpHost != null) return new CIMInstancepath(tmpHost, tmpNamespace, tmpName);
    if (tmpNamespace != null) return new CIMLocalinstancepath(tmpNamespace, tmpName);
    return tmpName;
  }

  static CIMKeybindingList parseKeybindings(String theKeys, String aPath) throws LcrException {
    CIMKeybindingList theList = new CIMKeybindingList(4);
    int i = 0;
    while (i < theKeys.length()) {
      int tmpEquals = theKeys.indexOf('=', i);
      if (tmpEquals < 0) throw new LcrException(4, "Malformed keybinding in: " + aPath);
      String tmpName = theKeys.substring(i, tmpEquals).trim();
      if (!tmpName.matches("[A-Za-z_][A-Za-z0-9_]*")) throw new LcrException(4, "Malformed key name in: " + aPath);
      i = tmpEquals + 1;
      if (i < theKeys.length() && theKeys.charAt(i) == '"') {
        StringBuffer tmpValue = new StringBuffer();
        for (i++; i < theKeys.length() && theKeys.charAt(i) != '"'; i++) {
          if (theKeys.charAt(i) == '\\') i++;
          if (i < theKeys.length()) tmpValue.append(theKeys.charAt(i));
        }
        if (i++ >= theKeys.length()) throw new LcrException(4, "Unterminated quoted value in: " + aPath);
        theList.addKeybinding(quotedKeybinding(tmpName, tmpValue.toString()));
      } else {
        int tmpEnd = theKeys.indexOf(',', i);
        if (tmpEnd < 0) tmpEnd = theKeys.length();
        String tmpValue = theKeys.substring(i, tmpEnd).trim();
        String tmpType = tmpValue.equalsIgnoreCase("true") || tmpValue.equalsIgnoreCase("false") ? "boolean"
          : tmpValue.matches("[+-]?[0-9]+") ? "sint64" : "real64";
        try {
          theList.addKeybinding(keybinding(tmpName, tmpType, tmpValue));
        } catch (ItemConstructionExcp e) {
          throw new LcrException(4, "Malformed key value in: " + aPath);
        }
        i = tmpEnd;
      }
      if (i < theKeys.length() && theKeys.charAt(i++) != ',') throw new LcrException(4, "Malformed keybinding in: " + aPath);
    }
    if (theList.keybindings.isEmpty()) throw new LcrException(4, "No keybindings in: " + aPath);
    return theList;
  }

  /** A quoted value that parses as an instance reference is a reference, any other a string. */
  static CIMKeybinding quotedKeybinding(String aName, String aValue) {
    if (aValue.matches("(//[^/]+/)?([^\"=]*:)?[A-Za-z_][A-Za-z0-9_]*\\.[A-Za-z_][A-Za-z0-9_]*=.*")) {
      try {
        ICIMObjRef tmpRef = createObjPathFromString(aValue);
        if (tmpRef.getInstancename() != null) return keybinding(aName, new CIMValueReference(tmpRef));
      } catch (LcrException e) {
        // not a reference: a string
      }
    }
    return new CIMKeybinding(aName, "string", aValue, null);
  }
}
