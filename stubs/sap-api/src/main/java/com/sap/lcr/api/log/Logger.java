/*
 * Stand-in for SAP's logging API Logger (SAP's libraries cannot be had here). It hands every
 * record on to java.util.logging.
 */
package com.sap.lcr.api.log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

/**
 * Wraps a java.util.logging logger and logs debug at FINE and error at SEVERE. configure sets
 * levels and attaches handlers from the properties, maps DEBUG and PATH to FINE, ERROR and FATAL
 * to SEVERE and NONE to OFF, and with stacktraceMode never logs only the throwable's text.
 * resetAll detaches and closes the recorded handlers, restores the root level seen at the first
 * ROOT entry, and sets the other configured levels to null so that they inherit.
 */
public class Logger {

  /** Loggers and handlers set by configure, so that resetAll can undo them. */
  static ArrayList configuredLoggers = new ArrayList();
  static ArrayList configuredHandlers = new ArrayList();
  static Level rootDefaultLevel;
  static boolean stacktraces = true;

  java.util.logging.Logger julLogger;

  Logger(java.util.logging.Logger aLogger) {
    julLogger = aLogger;
  }

  public static Logger getLogger(String aName) {
    return new Logger(java.util.logging.Logger.getLogger(aName));
  }

  public void debug(String aMsg) {
    log(Level.FINE, aMsg, null);
  }

  public void debug(String aMsg, Throwable aThrowable) {
    log(Level.FINE, aMsg, aThrowable);
  }

  public void error(String aMsg) {
    log(Level.SEVERE, aMsg, null);
  }

  public void error(String aMsg, Throwable aThrowable) {
    log(Level.SEVERE, aMsg, aThrowable);
  }

  void log(Level aLevel, String aMsg, Throwable aThrowable) {
    // the logger's name stands as the source, as the records come through this class
    String tmpMethod = aLevel == Level.FINE ? "debug" : "error";
    if (aThrowable == null) julLogger.logp(aLevel, julLogger.getName(), tmpMethod, aMsg);
    else if (stacktraces) julLogger.logp(aLevel, julLogger.getName(), tmpMethod, aMsg, aThrowable);
    else julLogger.logp(aLevel, julLogger.getName(), tmpMethod, aMsg + ": " + aThrowable);
  }

  /**
   * Reads log.logger.NAME (or ROOT) = LEVEL, handler..., log.handler.H = FileHandler, file or
   * ConsoleHandler, log.handler.H.level = LEVEL and log.stacktraceMode = always|never.
   */
  public static synchronized void configure(Properties theProps) throws IOException {
    stacktraces = !"never".equalsIgnoreCase(theProps.getProperty("log.stacktraceMode", "always").trim());
    for (Enumeration e = theProps.propertyNames(); e.hasMoreElements();) {
      String tmpKey = (String) e.nextElement();
      if (!tmpKey.startsWith("log.logger.")) continue;
      String tmpName = tmpKey.substring("log.logger.".length());
      java.util.logging.Logger tmpLogger = java.util.logging.Logger.getLogger(tmpName.equals("ROOT") ? "" : tmpName);
      String[] tmpWords = theProps.getProperty(tmpKey).split(",");
      if (tmpName.equals("ROOT") && rootDefaultLevel == null) rootDefaultLevel = tmpLogger.getLevel();
      tmpLogger.setLevel(level(tmpWords[0]));
      configuredLoggers.add(tmpLogger);
      for (int i = 1; i < tmpWords.length; i++) {
        Handler tmpHandler = handler(theProps, tmpWords[i].trim());
        tmpLogger.addHandler(tmpHandler);
        configuredHandlers.add(new Object[] {tmpLogger, tmpHandler});
      }
    }
  }

  static Handler handler(Properties theProps, String aName) throws IOException {
    String tmpDefinition = theProps.getProperty("log.handler." + aName);
    if (tmpDefinition == null) throw new IllegalArgumentException("No definition for log handler " + aName);
    String[] tmpWords = tmpDefinition.split(",");
    Handler tmpHandler;
    if (tmpWords[0].trim().equals("FileHandler")) tmpHandler = new FileHandler(tmpWords[1].trim(), true);
    else if (tmpWords[0].trim().equals("ConsoleHandler")) tmpHandler = new ConsoleHandler();
    else throw new IllegalArgumentException("Unknown log handler type " + tmpWords[0]);
    tmpHandler.setFormatter(new SimpleFormatter());
    tmpHandler.setLevel(level(theProps.getProperty("log.handler." + aName + ".level", "ALL")));
    return tmpHandler;
  }

  static Level level(String aName) {
    String tmp = aName.trim().toUpperCase();
    if (tmp.equals("DEBUG") || tmp.equals("PATH")) return Level.FINE;
    if (tmp.equals("ERROR") || tmp.equals("FATAL")) return Level.SEVERE;
    if (tmp.equals("NONE")) return Level.OFF;
    return Level.parse(tmp);
  }

  /** Removes what configure set, back to the default state. */
  public static synchronized void resetAll() {
    for (Iterator i = configuredHandlers.iterator(); i.hasNext();) {
      Object[] tmp = (Object[]) i.next();
      ((java.util.logging.Logger) tmp[0]).removeHandler((Handler) tmp[1]);
      ((Handler) tmp[1]).close();
    }
    for (Iterator i = configuredLoggers.iterator(); i.hasNext();) {
      java.util.logging.Logger tmpLogger = (java.util.logging.Logger) i.next();
      tmpLogger.setLevel(tmpLogger.getName().length() == 0 ? rootDefaultLevel : null);
    }
    configuredHandlers.clear();
    configuredLoggers.clear();
    stacktraces = true;
  }
}
