/*
 * Stand-in for the ABAP caller and the RFC engine (neither can be had here). It builds the SLD
 * access function from its interface, fills it from the arguments, calls the bean in TomEE as the
 * RFC engine would, and prints MESSAGE and every export table that has rows.
 *
 * Usage: RFCCaller [--url http://localhost:8080/tomee/ejb] NAME=value... TABLE:FIELD=value|FIELD=value...
 */
package stubs.rfc;

import com.sap.lcrabapapi.ejb.AbapSLDRequestHome;
import com.sap.lcrabapapi.rfc.SLDFunctionInterface;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Each argument with no colon before its first equals sign sets a scalar import, so NAME=a:b sets
 * NAME to a:b; otherwise it appends one row to the named import table. An ABAP exception from the
 * bean prints its key and message and exits with status 1.
 */
public class RFCCaller {

  public static void main(String[] args) throws Exception {
    String tmpUrl = "http://localhost:8080/tomee/ejb";
    JCO.Function theFunction = SLDFunctionInterface.newFunction();
    JCO.ParameterList tmpImports = theFunction.getImportParameterList();
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("--url") && i + 1 < args.length) {
        tmpUrl = args[++i];
        continue;
      }
      int tmpEquals = args[i].indexOf('=');
      int tmpColon = args[i].indexOf(':');
      if (tmpEquals < 0) throw new IllegalArgumentException("Neither NAME=value nor TABLE:FIELD=value|...: " + args[i]);
      if (tmpColon < 0 || tmpColon > tmpEquals) {
        tmpImports.setValue(args[i].substring(tmpEquals + 1), args[i].substring(0, tmpEquals));
        continue;
      }
      JCO.Table tmpTable = tmpImports.getTable(args[i].substring(0, tmpColon));
      tmpTable.appendRow();
      String[] tmpFields = args[i].substring(tmpColon + 1).split("\\|");
      for (int j = 0; j < tmpFields.length; j++) {
        int tmpFieldEquals = tmpFields[j].indexOf('=');
        if (tmpFieldEquals < 0) throw new IllegalArgumentException("Not FIELD=value: " + tmpFields[j]);
        tmpTable.setValue(tmpFields[j].substring(tmpFieldEquals + 1), tmpFields[j].substring(0, tmpFieldEquals));
      }
    }
    Properties tmpProperties = new Properties();
    tmpProperties.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.client.RemoteInitialContextFactory");
    tmpProperties.put(Context.PROVIDER_URL, tmpUrl);
    AbapSLDRequestHome tmpHome = (AbapSLDRequestHome) new InitialContext(tmpProperties).lookup("AbapSLDRequestBeanRemoteHome");
    try {
      theFunction = tmpHome.create().processFunction(theFunction);
    } catch (JCO.J2EEAbapException e) {
      JCO.Exception tmpAbapException = (JCO.Exception) e.getCause();
      System.out.println("ABAP exception " + tmpAbapException.getKey() + ": " + tmpAbapException.getMessage());
      System.exit(1);
    }
    JCO.ParameterList tmpExports = theFunction.getExportParameterList();
    System.out.println("MESSAGE=" + tmpExports.getString("MESSAGE"));
    for (int i = 0; i < tmpExports.getFieldCount(); i++) {
      if (tmpExports.getType(i) != IMetaData.TYPE_TABLE) continue;
      JCO.Table tmpTable = tmpExports.getTable(tmpExports.getName(i));
      for (int r = 0; r < tmpTable.getNumRows(); r++) {
        tmpTable.setRow(r);
        StringBuffer tmpRow = new StringBuffer(tmpExports.getName(i)).append(':');
        for (int f = 0; f < tmpTable.getFieldCount(); f++)
          tmpRow.append(f == 0 ? "" : "|").append(tmpTable.getName(f)).append('=').append(tmpTable.getString(tmpTable.getName(f)));
        System.out.println(tmpRow);
      }
    }
  }
}
