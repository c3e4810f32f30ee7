/*
 * Stand-in for SAP's CIM client API CIMUtil (SAP's libraries cannot be had here): CIM datetime parsing and the ABAP CP pattern match.
 */
package com.sap.lcr.api.cim;

import com.sap.lcr.api.cimclient.LcrException;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CIMUtil {

  /** Parses yyyymmddhhmmss.mmmmmmsutc, where s is + or - and utc the offset in minutes. */
  public static Date cimDateTime2Date(String aDateTime) throws LcrException {
    if (aDateTime == null || !aDateTime.matches("[0-9]{14}\\.[0-9]{6}[+-][0-9]{3}"))
      throw new LcrException(4, "Malformed CIM datetime: " + aDateTime);
    GregorianCalendar theCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    theCalendar.setLenient(false);
    theCalendar.clear();
    theCalendar.set(Integer.parseInt(aDateTime.substring(0, 4)), Integer.parseInt(aDateTime.substring(4, 6)) - 1,
      Integer.parseInt(aDateTime.substring(6, 8)), Integer.parseInt(aDateTime.substring(8, 10)),
      Integer.parseInt(aDateTime.substring(10, 12)), Integer.parseInt(aDateTime.substring(12, 14)));
    theCalendar.set(Calendar.MILLISECOND, Integer.parseInt(aDateTime.substring(15, 21)) / 1000);
    int tmpOffset = Integer.parseInt(aDateTime.substring(22, 25)) * (aDateTime.charAt(21) == '-' ? -1 : 1);
    try {
      return new Date(theCalendar.getTimeInMillis() - tmpOffset * 60000L);
    } catch (IllegalArgumentException e) {
      throw new LcrException(4, "Invalid CIM datetime: " + aDateTime);
    }
  }

  /**
   * Matches a value against an ABAP CP pattern: * is any string, + one character, # takes the
   * next character literally and case-sensitively; elsewhere case does not count. The pattern
   * covers the whole value, so there is at most one match, from 0 to the value's length.
   */
  public static int getStringPatternMatches(String aPattern, String aValue, int maxMatches, int[][] thePositions) {
    if (maxMatches < 1 || !matches(aPattern, 0, aValue, 0)) return 0;
    if (thePositions.length > 0) {
      thePositions[0][0] = 0;
      thePositions[0][1] = aValue.length();
    }
    return 1;
  }

  static boolean matches(String aPattern, int p, String aValue, int v) {
    while (p < aPattern.length()) {
      char c = aPattern.charAt(p);
      if (c == '*') {
        for (int i = v; i <= aValue.length(); i++) if (matches(aPattern, p + 1, aValue, i)) return true;
        return false;
      }
      if (v >= aValue.length()) return false;
      if (c == '#' && p + 1 < aPattern.length()) {
        if (aPattern.charAt(++p) != aValue.charAt(v)) return false;
      } else if (c != '+' && Character.toUpperCase(c) != Character.toUpperCase(aValue.charAt(v))) return false;
      p++;
      v++;
    }
    return v == aValue.length();
  }
}
