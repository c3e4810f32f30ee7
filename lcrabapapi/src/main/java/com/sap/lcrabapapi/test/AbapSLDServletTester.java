package com.sap.lcrabapapi.test;

import com.sap.lcr.api.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/** 
 * Simple Class for testing the abapapi servlet.<br>
 */
public class AbapSLDServletTester {

  /**
   * Standardized Java logging facility Logger instance.
   */
  private static final Logger logger =
    Logger.getLogger( AbapSLDServletTester.class.getName());

  /**
   * Prints the usage text and exits with status 1.
   */
  private static void usage() {
    System.err.println("Usage:");
    System.err.println("  java com.sap.lcrabapapi.test.AbapSLDServletTester <host> <port> <expr2eval>");
    System.exit (1);
  }


  /**
   * Utility main method for invoking from command line.<br><br>
   */
  public static void main(String[] args) {

     // At least three arguments are needed: host, port and one or more words of the expression.
     if (args.length <=2) usage();

     String host = args[0];
     String port = args[1];
     String string2send = "";
     // The words from the third argument on are joined with a space after each, including the
     // last. For example, a b gives "a b ".
     for (int i=2; i < args.length; i++) string2send = string2send + args[i] + " ";

     URL servletURL = null;
     URLConnection servletConnection = null;
     try {
       // this is the URL of the servlet config /lcrabapapi/servlet/AbapapiServlet
       String servletName = "/lcrabapapi/servlet/AbapapiServlet";
       // A port that is not a number throws NumberFormatException, which neither catch block below
       // handles.
       servletURL = new URL("http", host, Integer.valueOf(port).intValue(), servletName);

       servletConnection = servletURL.openConnection();
     }
     catch ( MalformedURLException e) {
       logger.debug("Caught " + e.getClass().getName() + " in AbapSLDServletTester." +
               "main() URL construction", e);
       e.printStackTrace();
       System.exit(1);
     }
     catch (IOException e ) {
       logger.debug("Caught " + e.getClass().getName() + " in AbapSLDServletTester." +
               "main() URL construction", e);
       e.printStackTrace();
       System.exit(1);
     }

     // The body is the Java serialization of a String, not plain text, so the servlet has to read
     // it with ObjectInputStream.
     try {
       // allow to write to HTTP Servlet
       servletConnection.setDoOutput(true);

       // setup stream to send string2send
       ObjectOutputStream outputStream =
               new ObjectOutputStream(servletConnection.getOutputStream());

       // do it ...
       outputStream.writeObject(string2send);
       // ... and close the thing
       outputStream.close();
     }
     catch (IOException e ) {
       logger.debug("Caught " + e.getClass().getName() + " in AbapSLDServletTester." +
               "main() send operation", e);
       System.out.println(e.getMessage());
       System.exit(1);
     }

     // The response is treated as text and printed line by line until the server ends the stream.
     try {
       // setup stream to receive response from HTTP Servlet
       InputStreamReader streamReader = new InputStreamReader(servletConnection.getInputStream());
       BufferedReader bufferedReader = new BufferedReader(streamReader);
       String s;
       //
       // read and print response in a loop
       //
       while((s = bufferedReader.readLine()) != null) System.out.println(s);
       bufferedReader.close();
     }
     catch (IOException e) {
       logger.debug("Caught " + e.getClass().getName() + " in AbapSLDServletTester." +
               "main() receive operation", e);
       e.printStackTrace();
       System.exit(1);
     }
  }
}
