/*
 * Stand-in for SAP's logging API LocationLogger (SAP's libraries cannot be had here): static
 * helpers that write name/value traces and method entries through a Logger.
 */
package com.sap.lcr.api.log;

public class LocationLogger {

  public static void debug(Logger aLogger, String aMsg) {
    aLogger.debug(aMsg);
  }

  public static void debug(Logger aLogger, String aName, Object aValue) {
    aLogger.debug(aName + " = " + aValue);
  }

  public static void debug(Logger aLogger, String aName, Object aValue, String aLocation) {
    aLogger.debug(aName + " = " + aValue + " " + aLocation);
  }

  public static void som_debug(Logger aLogger, String aMethod) {
    aLogger.debug("Entering " + aMethod);
  }

  public static void som_debug(Logger aLogger, String aMethod, String aLocation) {
    aLogger.debug("Entering " + aMethod + " " + aLocation);
  }

  public static void error(Logger aLogger, String aMsg) {
    aLogger.error(aMsg);
  }

  public static void error(Logger aLogger, String aMsg, Throwable aThrowable) {
    aLogger.error(aMsg, aThrowable);
  }
}
