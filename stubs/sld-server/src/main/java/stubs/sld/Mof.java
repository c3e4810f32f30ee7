/*
 * Part of the SLD stand-in (the SLD cannot be had here): reads the classes of its data file, a
 * small MOF subset: classes with a superclass, class and property qualifiers (flags, scalar and
 * array values), scalar, array and REF properties.
 */
package stubs.sld;

import com.sap.lcr.api.cim.CIMFactory;
import com.sap.lcr.api.cim.CIMQualifier;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Mof {

  static final Pattern TOKEN = Pattern.compile(
    "\\s+|//[^\\n]*|/\\*.*?\\*/|(\"(?:[^\"\\\\]|\\\\.)*\"|[A-Za-z_][A-Za-z0-9_]*|[-+]?[0-9][0-9.eE+-]*|[\\[\\](){},;:=])", Pattern.DOTALL);

  ArrayList tokens = new ArrayList();
  int next = 0;

  /** The classes of the file by lower-case name, superclasses first. */
  static LinkedHashMap parse(String aFile) throws IOException {
    Mof theMof = new Mof();
    Matcher tmpMatcher = TOKEN.matcher(new String(Files.readAllBytes(Paths.get(aFile)), StandardCharsets.UTF_8));
    int tmpEnd = 0;
    while (tmpMatcher.lookingAt()) {
      if (tmpMatcher.group(1) != null) theMof.tokens.add(tmpMatcher.group(1));
      tmpEnd = tmpMatcher.end();
      tmpMatcher.region(tmpEnd, tmpMatcher.regionEnd());
    }
    if (tmpEnd < tmpMatcher.regionEnd()) throw new IOException(aFile + ": unreadable MOF at offset " + tmpEnd);
    LinkedHashMap theClasses = new LinkedHashMap();
    while (theMof.next < theMof.tokens.size()) {
      SLDRepository.ClassDef tmpClass = new SLDRepository.ClassDef();
      tmpClass.qualifiers = theMof.qualifiers();
      // MOF also allows "instance of" declarations, but here every top-level declaration must
      // start with "class". An instance declaration fails at this expect.
      theMof.expect("class");
      tmpClass.name = theMof.take();
      if (theMof.accept(":")) tmpClass.superName = theMof.take();
      if (tmpClass.superName != null && !theClasses.containsKey(tmpClass.superName.toLowerCase()))
        throw new IOException(aFile + ": superclass " + tmpClass.superName + " is not defined before " + tmpClass.name);
      theMof.expect("{");
      while (!theMof.accept("}")) {
        SLDRepository.PropDef tmpProperty = new SLDRepository.PropDef();
        tmpProperty.qualifiers = theMof.qualifiers();
        tmpProperty.origin = tmpClass.name;
        tmpProperty.type = theMof.take();
        if (theMof.accept("REF")) {
          tmpProperty.refClass = tmpProperty.type;
          tmpProperty.type = "ref";
        }
        tmpProperty.name = theMof.take();
        if (theMof.accept("[")) {
          theMof.expect("]");
          tmpProperty.array = true;
        }
        // Only ";" may follow the property name and an optional empty "[]". A default value ("=
        // value"), a method or a sized array such as [5], all of which MOF allows, fails here.
        theMof.expect(";");
        for (int i = 0; i < tmpProperty.qualifiers.size(); i++)
          if (((CIMQualifier) tmpProperty.qualifiers.get(i)).getName().equalsIgnoreCase("Key")) tmpProperty.key = true;
        tmpClass.props.add(tmpProperty);
      }
      theMof.expect(";");
      theClasses.put(tmpClass.name.toLowerCase(), tmpClass);
    }
    return theClasses;
  }

  ArrayList qualifiers() throws IOException {
    ArrayList theQualifiers = new ArrayList();
    if (!accept("[")) return theQualifiers;
    do {
      String tmpName = take();
      if (accept("(")) {
        String tmpValue = take();
        theQualifiers.add(CIMFactory.qualifier(tmpName, type(tmpValue), value(tmpValue)));
        expect(")");
      } else if (accept("{")) {
        ArrayList tmpValues = new ArrayList();
        do tmpValues.add(take()); while (accept(","));
        expect("}");
        String[] tmpStrings = new String[tmpValues.size()];
        for (int i = 0; i < tmpStrings.length; i++) tmpStrings[i] = value((String) tmpValues.get(i));
        theQualifiers.add(CIMFactory.qualifier(tmpName, type((String) tmpValues.get(0)), tmpStrings));
      } else theQualifiers.add(CIMFactory.qualifier(tmpName, "boolean", "true"));
    } while (accept(","));
    expect("]");
    return theQualifiers;
  }

  /**
   * Standard MOF takes a qualifier's type from its qualifier declaration, but here the literal
   * decides: "x" gives string, 7 gives sint32 and 1.5 gives real64.
   */
  static String type(String aToken) {
    if (aToken.startsWith("\"")) return "string";
    if (aToken.equalsIgnoreCase("true") || aToken.equalsIgnoreCase("false")) return "boolean";
    return aToken.matches("[-+]?[0-9]+") ? "sint32" : "real64";
  }

  static String value(String aToken) {
    if (!aToken.startsWith("\"")) return aToken;
    return aToken.substring(1, aToken.length() - 1).replaceAll("\\\\(.)", "$1");
  }

  String take() throws IOException {
    if (next >= tokens.size()) throw new IOException("MOF ends too early");
    return (String) tokens.get(next++);
  }

  boolean accept(String aToken) {
    if (next < tokens.size() && tokens.get(next).equals(aToken)) {
      next++;
      return true;
    }
    return false;
  }

  void expect(String aToken) throws IOException {
    if (!accept(aToken)) throw new IOException("MOF: expected " + aToken + " at token " + next + " but found " + (next < tokens.size() ? tokens.get(next) : "the end"));
  }
}
