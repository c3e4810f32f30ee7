/*
 * Stand-in for SAP's CIM client API LcrException (SAP's libraries cannot be had here): a CIM status that the server reported.
 */
package com.sap.lcr.api.cimclient;

public class LcrException extends CIMClientException {

  static final String[] STATUS_NAMES = {"CIM_ERR_OK", "CIM_ERR_FAILED", "CIM_ERR_ACCESS_DENIED",
    "CIM_ERR_INVALID_NAMESPACE", "CIM_ERR_INVALID_PARAMETER", "CIM_ERR_INVALID_CLASS", "CIM_ERR_NOT_FOUND",
    "CIM_ERR_NOT_SUPPORTED", "CIM_ERR_CLASS_HAS_CHILDREN", "CIM_ERR_CLASS_HAS_INSTANCES",
    "CIM_ERR_INVALID_SUPERCLASS", "CIM_ERR_ALREADY_EXISTS", "CIM_ERR_NO_SUCH_PROPERTY", "CIM_ERR_TYPE_MISMATCH"};

  int statusCode;
  String description;

  public LcrException(int aStatusCode, String aDescription) {
    super(statusName(aStatusCode, aDescription), null);
    statusCode = aStatusCode;
    description = aDescription;
  }

  static String statusName(int aStatusCode, String aDescription) {
    String tmpName = aStatusCode >= 0 && aStatusCode < STATUS_NAMES.length ? STATUS_NAMES[aStatusCode] : "CIM status " + aStatusCode;
    return tmpName + ": " + aDescription;
  }

  public int getStatusCode() {
    return statusCode;
  }

  /** The status name and the server's text. */
  public String getStatusName() {
    return getMessage();
  }

  public String getDescription() {
    return description;
  }
}
