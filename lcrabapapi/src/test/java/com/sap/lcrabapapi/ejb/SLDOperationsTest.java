package com.sap.lcrabapapi.ejb;

import static com.sap.lcrabapapi.ejb.AbapSLDRequestBeanTest.abapExceptionKey;
import static com.sap.lcrabapapi.ejb.AbapSLDRequestBeanTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.lcrabapapi.rfc.SLDFunctionInterface;
import com.sap.mw.jco.JCO;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.sld.SLDServer;

/** Every OPERATION through the bean against the SLD stand-in, which holds two systems, a host and an association. */
public class SLDOperationsTest {

  /**
   * Instance names in key form. HOSTED nests the host and system names as key values, with their
   * quotes escaped.
   */
  static final String ALPHA = "Sample_System.Name=\"alpha\"";
  static final String HOST = "Sample_Host.Name=\"h1\"";
  static final String HOSTED = "Sample_HostedSystem.Antecedent=\"Sample_Host.Name=\\\"h1\\\"\",Dependent=\"Sample_System.Name=\\\"alpha\\\"\"";

  static final String MODEL = "../stubs/sld-server/sld-model.mof";

  SLDServer server;
  /**
   * Each test gets its own instance, so when serverErrorsMapToAbapExceptions changes this field,
   * only the calls made later in that test send the wrong password.
   */
  String password = "secret";

  @Before
  public void startSLD() throws Exception {
    // The --object-server name is what GetObjectServer must report.
    server = SLDServer.start(new String[] {"--port", "0", "--user", "admin", "--password", "secret",
      "--model", MODEL, "--object-server", "testsld"});
    // Roles sits at index 14 of this array, so propertySet gives it ARRAYKEY 15 and two ARRAYSET
    // rows, dev and test.
    create("Sample_System", new String[] {"Name", "alpha", "Port", "8080", "Load", "0.5", "Active", "true",
      "Installed", "20240301120000.000000+000", "Code", "a", "Caption", "Alpha system", "Roles", "dev,test"});
    create("Sample_System", new String[] {"Name", "beta", "Port", "9090", "Load", "1.5", "Code", "b"});
    create("Sample_Host", new String[] {"Name", "h1", "Location", "Walldorf"});
    create("Sample_HostedSystem", new String[] {"Antecedent", HOST, "Dependent", ALPHA});
  }

  @After
  public void stopSLD() {
    server.stop();
  }

  JCO.Function function(String anOperation, String anInstancename) {
    JCO.Function theFunction = SLDFunctionInterface.newFunction();
    JCO.ParameterList tmpImports = theFunction.getImportParameterList();
    tmpImports.setValue("localhost", "SLDHOST");
    tmpImports.setValue(server.getPort(), "SLDPORT");
    tmpImports.setValue("admin", "SLDUSER");
    tmpImports.setValue(password, "SLDPASSWD");
    tmpImports.setValue(anOperation, "OPERATION");
    // A null name leaves INSTANCENAME unset, as CreateInstance and the class-based operations here
    // expect.
    if (anInstancename != null) tmpImports.setValue(anInstancename, "INSTANCENAME");
    return theFunction;
  }

  /** Property values without types; a value with commas becomes an array. */
  static JCO.Function propertySet(JCO.Function aFunction, String[] theNamesAndValues) {
    // Only the name Roles takes the array path. Its PROPERTYSET row gets ARRAYKEY i + 1, followed
    // by one ARRAYSET row for each comma-separated part. Since i is an even index, each position
    // gets its own odd key. Every other name gets a single untyped row.
    for (int i = 0; i < theNamesAndValues.length; i += 2) {
      if (theNamesAndValues[i].equals("Roles")) {
        String tmpKey = Integer.toString(i + 1);
        row(aFunction, "PROPERTYSET", new String[] {"NAME", "Roles", "ARRAYKEY", tmpKey});
        String[] tmpValues = theNamesAndValues[i + 1].split(",");
        for (int j = 0; j < tmpValues.length; j++) row(aFunction, "ARRAYSET", new String[] {"ARRAYKEY", tmpKey, "VALUE", tmpValues[j]});
      } else row(aFunction, "PROPERTYSET", new String[] {"NAME", theNamesAndValues[i], "VALUE", theNamesAndValues[i + 1]});
    }
    return aFunction;
  }

  JCO.Function create(String aClassname, String[] theNamesAndValues) throws Exception {
    // A CreateInstance request with no instance name: the class comes from the CLASSNAMES row, and
    // the properties come from the rows added by propertySet.
    return call(propertySet(row(function("CreateInstance", null), "CLASSNAMES", new String[] {"NAME", aClassname}), theNamesAndValues));
  }

  static JCO.Function call(JCO.Function aFunction) throws Exception {
    return new AbapSLDRequestBean().processFunction(aFunction);
  }

  /** The rows of an export table, the field values of each joined with |. */
  static List rows(JCO.Function aFunction, String aTable) {
    JCO.Table tmpTable = aFunction.getExportParameterList().getTable(aTable);
    List theRows = new ArrayList();
    for (int i = 0; i < tmpTable.getNumRows(); i++) {
      tmpTable.setRow(i);
      StringBuffer tmpRow = new StringBuffer();
      for (int j = 0; j < tmpTable.getFieldCount(); j++) tmpRow.append(j == 0 ? "" : "|").append(tmpTable.getString(tmpTable.getName(j)));
      theRows.add(tmpRow.toString());
    }
    return theRows;
  }

  @Test
  public void ping() throws Exception {
    String tmpMessage = call(function("Ping", null)).getExportParameterList().getString("MESSAGE");
    // indexOf > 0, so the text must not begin the message.
    assertTrue(tmpMessage, tmpMessage.indexOf("successfully tested") > 0);
  }

  @Test
  public void getObjectServer() throws Exception {
    // The only row has kind "-" and carries the object server name given at startup.
    assertEquals(Arrays.asList(new String[] {"0|-|testsld"}), rows(call(function("GetObjectServer", null)), "NAMEKEYMAP"));
  }

  @Test
  public void getObjectServerOverHttps() throws Exception {
    File tmpKeystore = new File("target/sld-test.p12");
    // The keystore is created once under target with keytool and reused by later runs. Creation
    // must exit with 0. Its certificate names localhost in both CN and SAN, so the host name
    // matches.
    if (!tmpKeystore.exists()) assertEquals(0, new ProcessBuilder(new String[] {new File(System.getProperty("java.home"), "bin/keytool").getPath(),
      "-genkeypair", "-alias", "sld", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-keystore", tmpKeystore.getPath(),
      "-storetype", "PKCS12", "-storepass", "changeit"}).inheritIO().start().waitFor());
    // These properties are process-wide and stay set for the rest of the JVM.
    System.setProperty("javax.net.ssl.trustStore", tmpKeystore.getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    SLDServer tmpServer = SLDServer.start(new String[] {"--port", "0", "--user", "admin", "--password", "secret", "--model", MODEL,
      "--https-port", "0", "--keystore", tmpKeystore.getPath(), "--storepass", "changeit", "--object-server", "tlssld"});
    try {
      JCO.Function tmpFunction = function("GetObjectServer", null);
      tmpFunction.getImportParameterList().setValue("https://localhost", "SLDHOST");
      tmpFunction.getImportParameterList().setValue(tmpServer.getHttpsPort(), "SLDPORT");
      assertEquals(Arrays.asList(new String[] {"0|-|tlssld"}), rows(call(tmpFunction), "NAMEKEYMAP"));
    } finally {
      tmpServer.stop();
    }
  }

  @Test
  public void getClass_() throws Exception {
    JCO.Function tmpResult = call(row(function("GetClass", null), "CLASSNAMES", new String[] {"NAME", "Sample_System"}));
    assertEquals(Arrays.asList(new String[] {"0|C|Sample_System"}), rows(tmpResult, "NAMEKEYMAP"));
    List tmpProperties = rows(tmpResult, "PROPERTYLIST");
    // Sample_System has eight properties. Roles is the only array among the three checked, marked
    // X in the last field.
    assertTrue(tmpProperties.toString(), tmpProperties.contains("0|Caption|string| ") && tmpProperties.contains("0|Port|uint32| ")
      && tmpProperties.contains("0|Roles|string|X") && tmpProperties.size() == 8);
    assertEquals(Arrays.asList(new String[] {"0|Description|string|0|A system with properties of several CIM types"}), rows(tmpResult, "CLASSQUALIFIERS"));
    assertTrue(rows(tmpResult, "PROPCLASSQUAL").contains("0|Name|Key|boolean|0|true"));
    assertTrue(rows(tmpResult, "PROPCLASSQUAL").contains("0|Roles|ValueMap|string|1|"));
    // Key 1 is the one the Roles ValueMap row in PROPCLASSQUAL points to, and it holds the three
    // allowed values.
    assertEquals(Arrays.asList(new String[] {"1|dev", "1|test", "1|prod"}), rows(tmpResult, "ARRAYVALUEMAP"));
  }

  @Test
  public void createInstance() throws Exception {
    JCO.Function tmpResult = create("Sample_System", new String[] {"Name", "gamma \"quoted\"", "Port", "1"});
    // The quotes inside the key value come back escaped with a backslash in the instance name.
    // Reading the class back then gives three systems.
    assertEquals(Arrays.asList(new String[] {"0|I|Sample_System.Name=\"gamma \\\"quoted\\\"\""}), rows(tmpResult, "NAMEKEYMAP"));
    JCO.Function tmpRead = call(row(function("EnumerateInstanceNames", null), "CLASSNAMES", new String[] {"NAME", "Sample_System"}));
    assertEquals(3, rows(tmpRead, "NAMEKEYMAP").size());
  }

  @Test
  public void getInstanceWithClassData() throws Exception {
    // ClassData adds the class as entry 1 next to the instance, together with its PROPERTYLIST. In
    // ARRAYVALUEMAP, key 1 holds alpha's Roles and key 2 holds the class's ValueMap.
    JCO.Function tmpResult = call(row(function("GetInstance", ALPHA), "QUERYPARAM", new String[] {"NAME", "ClassData", "VALUE", "X"}));
    assertEquals(Arrays.asList(new String[] {"0|I|" + ALPHA, "1|C|Sample_System"}), rows(tmpResult, "NAMEKEYMAP"));
    List tmpValues = rows(tmpResult, "PROPERTYVALUES");
    assertTrue(tmpValues.toString(), tmpValues.contains("0|Port|0|8080") && tmpValues.contains("0|Caption|0|Alpha system") && tmpValues.contains("0|Roles|1|"));
    assertEquals(Arrays.asList(new String[] {"1|dev", "1|test", "2|dev", "2|test", "2|prod"}), rows(tmpResult, "ARRAYVALUEMAP"));
    assertEquals(8, rows(tmpResult, "PROPERTYLIST").size());
  }

  @Test
  public void getInstanceByInstanceIdRows() throws Exception {
    JCO.Function tmpFunction = row(function("GetInstance", null), "CLASSNAMES", new String[] {"NAME", "Sample_HostedSystem"});
    row(tmpFunction, "INSTANCEID", new String[] {"NAME", "Antecedent", "VALUE", HOST});
    // The Dependent value carries an sld/active: prefix, yet it is returned as the bare key form
    // in PROPERTYVALUES.
    row(tmpFunction, "INSTANCEID", new String[] {"NAME", "Dependent", "VALUE", "sld/active:" + ALPHA});
    List tmpValues = rows(call(tmpFunction), "PROPERTYVALUES");
    assertEquals(Arrays.asList(new String[] {"0|Antecedent|0|" + HOST, "0|Dependent|0|" + ALPHA}), tmpValues);
  }

  @Test
  public void enumerateInstanceNames() throws Exception {
    // Enumerating the base class Sample_Element returns instances of its subclasses, alpha, beta
    // and h1, but not the association. With NoSubclasses the result is empty.
    JCO.Function tmpResult = call(row(function("EnumerateInstanceNames", null), "CLASSNAMES", new String[] {"NAME", "Sample_Element"}));
    assertEquals(Arrays.asList(new String[] {"0|I|" + ALPHA, "1|I|Sample_System.Name=\"beta\"", "2|I|" + HOST}), rows(tmpResult, "NAMEKEYMAP"));
    JCO.Function tmpFunction = row(function("EnumerateInstanceNames", null), "CLASSNAMES", new String[] {"NAME", "Sample_Element"});
    row(tmpFunction, "QUERYPARAM", new String[] {"NAME", "NoSubclasses", "VALUE", "X"});
    assertEquals(0, rows(call(tmpFunction), "NAMEKEYMAP").size());
  }

  @Test
  public void enumerateInstancesWithUntypedValueFilter() throws Exception {
    JCO.Function tmpFunction = row(function("EnumerateInstances", null), "CLASSNAMES", new String[] {"NAME", "Sample_System"});
    // Both filters must hold: the port range excludes alpha's 8080, and the code must be b, so
    // only beta is left. The expected entry index is 1, not 0, although beta is the only row.
    row(tmpFunction, "VALUEFILTER", new String[] {"NAME", "Port", "OPTION", "BT", "FIRST", "9000", "SECOND", "9999"});
    row(tmpFunction, "VALUEFILTER", new String[] {"NAME", "Code", "OPTION", "EQ", "FIRST", "b"});
    JCO.Function tmpResult = call(tmpFunction);
    assertEquals(Arrays.asList(new String[] {"1|I|Sample_System.Name=\"beta\""}), rows(tmpResult, "NAMEKEYMAP"));
    assertTrue(rows(tmpResult, "PROPERTYVALUES").contains("1|Load|0|1.5"));
    tmpFunction = row(function("EnumerateInstances", null), "CLASSNAMES", new String[] {"NAME", "Sample_Element"});
    // With DeepInheritance blank, only the properties declared by Sample_Element come back. Of
    // those, only alpha has a value, its Caption.
    row(tmpFunction, "QUERYPARAM", new String[] {"NAME", "DeepInheritance", "VALUE", " "});
    assertEquals(Arrays.asList(new String[] {"0|Caption|0|Alpha system"}), rows(call(tmpFunction), "PROPERTYVALUES"));
  }

  @Test
  public void getPropertyOfAnArray() throws Exception {
    JCO.Function tmpResult = call(row(function("GetProperty", ALPHA), "PROJECTION", new String[] {"NAME", "Roles"}));
    // The array property has an empty value field, and its elements are under ARRAYVALUEMAP key 1.
    assertEquals(Arrays.asList(new String[] {"0|Roles|1|"}), rows(tmpResult, "PROPERTYVALUES"));
    assertEquals(Arrays.asList(new String[] {"1|dev", "1|test"}), rows(tmpResult, "ARRAYVALUEMAP"));
  }

  @Test
  public void setProperty() throws Exception {
    call(row(function("SetProperty", ALPHA), "PROPERTYSET", new String[] {"NAME", "Port", "VALUE", "1234"}));
    // Sending Roles as the single element prod replaces the whole array, as the ARRAYVALUEMAP
    // check below shows.
    call(propertySet(function("SetProperty", ALPHA), new String[] {"Roles", "prod"}));
    JCO.Function tmpResult = call(function("GetInstance", ALPHA));
    assertTrue(rows(tmpResult, "PROPERTYVALUES").contains("0|Port|0|1234"));
    assertEquals(Arrays.asList(new String[] {"1|prod"}), rows(tmpResult, "ARRAYVALUEMAP"));
    // -1 is not a valid uint32, so SetProperty must be rejected.
    assertEquals("ILLEGAL_ARGUMENTS", abapExceptionKey(row(function("SetProperty", ALPHA), "PROPERTYSET", new String[] {"NAME", "Port", "VALUE", "-1"})));
  }

  @Test
  public void modifyInstance() throws Exception {
    call(propertySet(function("ModifyInstance", ALPHA), new String[] {"Caption", "changed", "Active", "false"}));
    List tmpValues = rows(call(function("GetInstance", ALPHA)), "PROPERTYVALUES");
    // Only the properties that were sent change; Port keeps its 8080.
    assertTrue(tmpValues.toString(), tmpValues.contains("0|Caption|0|changed") && tmpValues.contains("0|Active|0|false") && tmpValues.contains("0|Port|0|8080"));
  }

  @Test
  public void deleteInstance() throws Exception {
    call(function("DeleteInstance", ALPHA));
    assertEquals("NO_SUCH_INSTANCE", abapExceptionKey(function("GetInstance", ALPHA)));
  }

  @Test
  public void deleteAllInstancesWithFilter() throws Exception {
    JCO.Function tmpFunction = row(function("DeleteAllInstances", null), "CLASSNAMES", new String[] {"NAME", "Sample_System"});
    // The typed CP pattern B* also removes beta, whose name is lowercase, and leaves only alpha.
    call(row(tmpFunction, "VALUEFILTER", new String[] {"NAME", "Name", "CIMTYPE", "string", "OPTION", "CP", "FIRST", "B*"}));
    JCO.Function tmpResult = call(row(function("EnumerateInstanceNames", null), "CLASSNAMES", new String[] {"NAME", "Sample_System"}));
    assertEquals(Arrays.asList(new String[] {"0|I|" + ALPHA}), rows(tmpResult, "NAMEKEYMAP"));
  }

  String path(String anInstancename) {
    return "//localhost:" + server.getPort() + "/sld/active:" + anInstancename;
  }

  @Test
  public void associatorNames() throws Exception {
    assertEquals(Arrays.asList(new String[] {"0|I|" + path(HOST)}), rows(call(function("AssociatorNames", ALPHA)), "NAMEKEYMAP"));
  }

  @Test
  public void associators() throws Exception {
    // From the host, Role Antecedent is the role that h1 plays in the association, and ResultClass
    // keeps only systems. Asking for Sample_Host instead gives no rows.
    JCO.Function tmpFunction = row(function("Associators", HOST), "QUERYPARAM", new String[] {"NAME", "ResultClass", "VALUE", "Sample_System"});
    JCO.Function tmpResult = call(row(tmpFunction, "QUERYPARAM", new String[] {"NAME", "Role", "VALUE", "Antecedent"}));
    assertEquals(Arrays.asList(new String[] {"0|I|" + path(ALPHA)}), rows(tmpResult, "NAMEKEYMAP"));
    assertTrue(rows(tmpResult, "PROPERTYVALUES").contains("0|Port|0|8080"));
    tmpFunction = row(function("Associators", HOST), "QUERYPARAM", new String[] {"NAME", "ResultClass", "VALUE", "Sample_Host"});
    assertEquals(0, rows(call(tmpFunction), "NAMEKEYMAP").size());
  }

  @Test
  public void referenceNames() throws Exception {
    assertEquals(Arrays.asList(new String[] {"0|I|" + path(HOSTED)}), rows(call(function("ReferenceNames", ALPHA)), "NAMEKEYMAP"));
    // Alpha is the Dependent of the association, so a Role of Antecedent matches no reference.
    JCO.Function tmpFunction = row(function("ReferenceNames", ALPHA), "QUERYPARAM", new String[] {"NAME", "Role", "VALUE", "Antecedent"});
    assertEquals(0, rows(call(tmpFunction), "NAMEKEYMAP").size());
  }

  @Test
  public void references() throws Exception {
    JCO.Function tmpResult = call(row(function("References", HOST), "QUERYPARAM", new String[] {"NAME", "IncludeQualifiers", "VALUE", "X"}));
    assertEquals(Arrays.asList(new String[] {"0|I|" + path(HOSTED)}), rows(tmpResult, "NAMEKEYMAP"));
    assertEquals(Arrays.asList(new String[] {"0|Antecedent|0|" + HOST, "0|Dependent|0|" + ALPHA}), rows(tmpResult, "PROPERTYVALUES"));
    // IncludeQualifiers fills INSTQUALIFIERS, including the Association qualifier.
    assertTrue(rows(tmpResult, "INSTQUALIFIERS").contains("0|Association|boolean|0|true"));
  }

  @Test
  public void serverErrorsMapToAbapExceptions() throws Exception {
    assertEquals("NO_SUCH_CLASS", abapExceptionKey(row(function("GetClass", null), "CLASSNAMES", new String[] {"NAME", "Sample_Nothing"})));
    assertEquals("NO_SUCH_CLASS", abapExceptionKey(row(function("EnumerateInstances", null), "CLASSNAMES", new String[] {"NAME", "Sample_Nothing"})));
    assertEquals("NO_SUCH_INSTANCE", abapExceptionKey(function("GetInstance", "Sample_System.Name=\"nothing\"")));
    assertEquals("NO_SUCH_PROPERTY", abapExceptionKey(row(function("GetProperty", ALPHA), "PROJECTION", new String[] {"NAME", "Nothing"})));
    // h1 already exists from setup.
    assertEquals("INSTANCE_EXISTS", abapExceptionKey(propertySet(row(function("CreateInstance", null), "CLASSNAMES", new String[] {"NAME", "Sample_Host"}), new String[] {"Name", "h1"})));
    // Only function calls made after this line send the wrong password.
    password = "wrong";
    assertEquals("SECURITY_EXCEPTION", abapExceptionKey(function("GetInstance", ALPHA)));
  }
}
