/*
 * Matches one filter at a time against a single Sample_System instance that has one property for
 * each type tested. The helpers build an EQ, BT, GE, LE or CP filter from a property name, a type
 * and the limits, together with a handler built from an empty function, and return match. Some
 * errors come from the constructor: an unknown type gives SLD_SERVER_EXCEPTION and a malformed
 * datetime gives ILLEGAL_ARGUMENTS. Others come from match: CP on a non-string and filters on the
 * boolean property give ILLEGAL_ARGUMENTS.
 */
package com.sap.lcrabapapi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.lcr.api.cim.CIMFactory;
import com.sap.lcr.api.cim.CIMInstance;
import com.sap.lcrabapapi.rfc.SLDFunctionInterface;
import com.sap.mw.jco.JCO;

import org.junit.Test;

/** The VALUEFILTER rules, each filter matched against one instance. */
public class ValueFilterTest {

  /**
   * Passed to every filter; the handler is built from an empty function and never runs a request
   * here.
   */
  AbapSLDRequestHandler handler = new AbapSLDRequestHandler(SLDFunctionInterface.newFunction());
  /**
   * JUnit makes a new test object for each test method, so each test gets a fresh instance.
   */
  CIMInstance instance = instance();

  static CIMInstance instance() {
    CIMInstance theInstance = CIMFactory.instance("Sample_System");
    try {
      theInstance.addProperty(CIMFactory.property("Name", "string", "Beta"));
      theInstance.addProperty(CIMFactory.property("Port", "uint32", "8080"));
      theInstance.addProperty(CIMFactory.property("Weight", "uint8", "200"));
      theInstance.addProperty(CIMFactory.property("Load", "real64", "0.75"));
      theInstance.addProperty(CIMFactory.property("Code", "char16", "m"));
      theInstance.addProperty(CIMFactory.property("Active", "boolean", "true"));
      // The offset is in minutes, so 12:00 at +060 is 11:00 UTC, which the datetime comparisons
      // below rely on.
      theInstance.addProperty(CIMFactory.property("Installed", "datetime", "20240301120000.000000+060"));
    } catch (Exception e) {
      // Wrapped as unchecked so that the field initializer can call this method.
      throw new IllegalStateException(e);
    }
    return theInstance;
  }

  boolean eq(String aName, String aType, String aValue) throws Exception {
    return new EQFilter(aName, aType, aValue, handler).match(instance);
  }

  boolean bt(String aName, String aType, String aLow, String aHigh) throws Exception {
    return new BTFilter(aName, aType, aLow, aHigh, handler).match(instance);
  }

  boolean ge(String aName, String aType, String aValue) throws Exception {
    return new GEFilter(aName, aType, aValue, handler).match(instance);
  }

  boolean le(String aName, String aType, String aValue) throws Exception {
    return new LEFilter(aName, aType, aValue, handler).match(instance);
  }

  boolean cp(String aName, String aType, String aPattern) throws Exception {
    return new CPFilter(aName, aType, aPattern, handler).match(instance);
  }

  /**
   * Catches only errors raised by match, not by the constructor.
   */
  String abapExceptionKey(ValueFilter aFilter) {
    try {
      aFilter.match(instance);
    } catch (JCO.J2EEAbapException e) {
      return ((JCO.Exception) e.getCause()).getKey();
    }
    fail("no ABAP exception");
    return null;
  }

  @Test
  public void equalityComparesTypedValues() throws Exception {
    assertTrue(eq("Name", "string", "Beta"));
    assertFalse(eq("Name", "string", "beta"));
    // Values compare by type: 08080 equals 8080 as a number, and 7.5e-1 equals 0.75.
    assertTrue(eq("Port", "uint32", "08080"));
    assertTrue(eq("Load", "real64", "7.5e-1"));
    assertTrue(eq("Code", "char16", "m"));
    // the same instant written with another UTC offset
    assertTrue(eq("Installed", "datetime", "20240301110000.000000+000"));
    // 12:00 at +000 is an hour later than the stored instant.
    assertFalse(eq("Installed", "datetime", "20240301120000.000000+000"));
  }

  @Test
  public void rangeIncludesBothLimits() throws Exception {
    assertTrue(bt("Name", "string", "Alpha", "Beta"));
    // Beta sorts before Beta0, so the value lies below the range.
    assertFalse(bt("Name", "string", "Beta0", "Gamma"));
    assertTrue(bt("Port", "uint32", "8080", "9000"));
    assertFalse(bt("Port", "uint32", "1", "8079"));
    // unsigned limits and values above the signed maximum of the same width
    assertTrue(bt("Port", "uint32", "8080", "4294967295"));
    assertTrue(bt("Weight", "uint8", "128", "255"));
    assertTrue(bt("Load", "real64", "0.5", "0.75"));
    assertTrue(bt("Code", "char16", "a", "m"));
    assertTrue(bt("Installed", "datetime", "20240301110000.000000+000", "20240302000000.000000+000"));
    // A low limit one millisecond after the stored instant excludes it.
    assertFalse(bt("Installed", "datetime", "20240301110000.001000+000", "20240302000000.000000+000"));
  }

  @Test
  public void lowerAndUpperBoundsAreInclusive() throws Exception {
    assertTrue(ge("Port", "uint32", "8080"));
    assertFalse(ge("Port", "uint32", "8081"));
    assertTrue(le("Port", "uint32", "8080"));
    assertFalse(le("Port", "uint32", "8079"));
    assertTrue(ge("Code", "char16", "m") && le("Code", "char16", "m"));
    assertTrue(le("Installed", "datetime", "20240301110000.000000+000"));
    assertFalse(ge("Installed", "datetime", "20240301110000.000001+000") && ge("Installed", "datetime", "20240301110001.000000+000"));
    // strings compare by character code: "B" sorts before "a"
    assertTrue(le("Name", "string", "a"));
    assertFalse(ge("Name", "string", "a"));
  }

  @Test
  public void patternFollowsTheAbapCPRules() throws Exception {
    // Without #, letters match in either case, so b* matches Beta. + stands for exactly one
    // character, so +eta+ needs five characters. #b demands that exact case. A pattern with no
    // wildcard must match the whole value, so Bet fails.
    assertTrue(cp("Name", "string", "b*"));
    assertTrue(cp("Name", "string", "+eta"));
    assertFalse(cp("Name", "string", "+eta+"));
    assertFalse(cp("Name", "string", "#b*"));
    assertTrue(cp("Name", "string", "#B*"));
    assertFalse(cp("Name", "string", "Bet"));
    // CP applies only to strings; on a uint32 it is an illegal argument at match time.
    assertEquals("ILLEGAL_ARGUMENTS", abapExceptionKey(new CPFilter("Port", "uint32", "8080", handler)));
  }

  @Test
  public void missingPropertyNeverMatches() throws Exception {
    // A property that the instance lacks fails every kind of filter, even a bare * pattern or an
    // empty lower bound.
    assertFalse(eq("Owner", "string", "x"));
    assertFalse(bt("Owner", "string", "a", "z"));
    assertFalse(ge("Owner", "string", ""));
    assertFalse(le("Owner", "string", "z"));
    assertFalse(cp("Owner", "string", "*"));
  }

  @Test
  public void badTypesAreRejected() throws Exception {
    try {
      // The type is checked when the filter is built, not when it is matched.
      new EQFilter("Name", "varchar", "x", handler);
      fail("unknown type accepted");
    } catch (JCO.J2EEAbapException e) {
      assertEquals("SLD_SERVER_EXCEPTION", ((JCO.Exception) e.getCause()).getKey());
    }
    try {
      new GEFilter("Installed", "datetime", "2024-03-01", handler);
      fail("malformed datetime accepted");
    } catch (JCO.J2EEAbapException e) {
      assertEquals("ILLEGAL_ARGUMENTS", ((JCO.Exception) e.getCause()).getKey());
    }
    assertEquals("ILLEGAL_ARGUMENTS", abapExceptionKey(new BTFilter("Active", "boolean", "false", "true", handler)));
    assertEquals("ILLEGAL_ARGUMENTS", abapExceptionKey(new EQFilter("Active", "boolean", "true", handler)));
  }
}
