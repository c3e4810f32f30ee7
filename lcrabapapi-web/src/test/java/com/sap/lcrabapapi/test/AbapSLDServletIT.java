package com.sap.lcrabapapi.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.sld.SLDServer;

/**
 * The servlet's commands through the command-line tester, against the WAR that the build starts in
 * TomEE on port 8080, with the SLD stand-in started here.
 */
public class AbapSLDServletIT {

  static SLDServer sld;
  /**
   * Relative to the working directory; the test reads this file to see what the servlet logged
   * while tracing was on.
   */
  static File log = new File("target/apache-tomee/abapapi.log");

  @BeforeClass
  public static void startSLDAndWaitForTomEE() throws Exception {
    sld = SLDServer.start(new String[] {"--port", "0", "--user", "admin", "--password", "secret", "--model", "../stubs/sld-server/sld-model.mof"});
    // Polls once a second until 180000 ms (three minutes) have passed. If the text never appears,
    // the method returns normally and the first assertion of the test fails instead. The check is
    // indexOf > 0, so the text must not start the page.
    for (long tmpEnd = System.currentTimeMillis() + 180000; System.currentTimeMillis() < tmpEnd; Thread.sleep(1000)) {
      // Only an IOException, such as a refused connection while the server starts, is swallowed.
      // Any other exception ends the setup.
      try {
        if (page().indexOf("Up and running") > 0) return;
      } catch (java.io.IOException e) {
        // not up yet
      }
    }
  }

  @AfterClass
  public static void stopSLD() {
    sld.stop();
  }

  static String page() throws Exception {
    InputStream tmpIn = new URL("http://localhost:8080/lcrabapapi/servlet/AbapapiServlet").openStream();
    // The "\\A" delimiter makes the whole stream one token. An empty body would make next() throw
    // instead of returning an empty string.
    String thePage = new Scanner(tmpIn, "UTF-8").useDelimiter("\\A").next();
    tmpIn.close();
    return thePage;
  }

  static String tester(String[] theWords) {
    // The tester's first two arguments are the host and port of the servlet; the command words
    // follow them.
    String[] tmpArgs = new String[theWords.length + 2];
    tmpArgs[0] = "localhost";
    tmpArgs[1] = "8080";
    System.arraycopy(theWords, 0, tmpArgs, 2, theWords.length);
    // System.out is global to the JVM, so it is restored in finally even if main throws. Only what
    // the tester writes to System.out is captured.
    PrintStream tmpOut = System.out;
    ByteArrayOutputStream tmpBytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(tmpBytes, true));
    try {
      AbapSLDServletTester.main(tmpArgs);
    } finally {
      System.setOut(tmpOut);
    }
    return tmpBytes.toString();
  }

  static void assertAnswer(String anAnswer, String[] theWords) {
    String tmpOutput = tester(theWords);
    // The captured output is the assertion message, so a failure shows what the tester printed.
    assertTrue(tmpOutput, tmpOutput.indexOf(anAnswer) >= 0);
  }

  @Test
  public void servletCommandsThroughTheTester() throws Exception {
    assertTrue(page().indexOf("+++ AbapSLDServlet: Up and running on") > 0);
    String tmpPort = Integer.toString(sld.getPort());
    // Binding to port 0 and closing at once yields a port that most likely has no listener, so the
    // ping to it must fail.
    ServerSocket tmpSocket = new ServerSocket(0);
    String tmpDeadPort = Integer.toString(tmpSocket.getLocalPort());
    tmpSocket.close();

    assertAnswer("+++ Logging configuration successfull +++", new String[] {"CONFIGURE_LOGGER"});
    assertAnswer("+++ Changed tracelevel to: 4 +++", new String[] {"TRACE_ON", "4"});
    assertAnswer("+++ Ping successfull +++", new String[] {"PING", "localhost", tmpPort, "admin", "secret"});
    // The ping above ran with tracing at level 4, so the handler's entry line must now be in the
    // log file.
    assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").indexOf("Entering AbapSLDRequestHandler.pingSLD()") >= 0);
    assertAnswer("*** Caught exception: Failed to ping SLD (host: localhost port: " + tmpDeadPort + "). ***",
      new String[] {"PING", "localhost", tmpDeadPort, "admin", "secret"});
    // The port is right but the credentials are the EMPTY words, so this ping must fail with the
    // same message as the dead port.
    assertAnswer("*** Caught exception: Failed to ping SLD (host: localhost port: " + tmpPort + "). ***",
      new String[] {"PING", "localhost", tmpPort, "EMPTY", "EMPTY"});
    assertAnswer("+++ Changed tracelevel to: 0 +++", new String[] {"TRACE_OFF"});

    assertAnswer("+++ Logging reset successfull +++", new String[] {"RESET_LOGGER"});
    // After RESET_LOGGER, the length is recorded so that the traced ping below can be shown to add
    // nothing to this file.
    long tmpLogLength = log.length();
    assertAnswer("+++ Changed tracelevel to: 4 +++", new String[] {"TRACE_ON", "4"});
    assertAnswer("+++ Ping successfull +++", new String[] {"PING", "localhost", tmpPort, "admin", "secret"});
    assertEquals(tmpLogLength, log.length());
    assertAnswer("+++ Changed tracelevel to: 0 +++", new String[] {"TRACE_OFF"});

    assertAnswer("*** Unknown request: STATUS ***", new String[] {"STATUS"});
    // A single blank word gives the servlet no tokens at all.
    assertAnswer("*** No tokens found, nothing to do ... ***", new String[] {" "});

    // Uses the same Java home and classpath as the test but passes only host and port. The error
    // stream is merged, so the usage text is read wherever it is printed.
    Process tmpUsage = new ProcessBuilder(new String[] {new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
      System.getProperty("java.class.path"), AbapSLDServletTester.class.getName(), "localhost", "8080"}).redirectErrorStream(true).start();
    String tmpUsageText = new Scanner(tmpUsage.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    // The whole output is read before waitFor, so a full pipe cannot block the child. Exit code 1
    // marks the missing command.
    assertEquals(1, tmpUsage.waitFor());
    assertTrue(tmpUsageText, tmpUsageText.startsWith("Usage:"));
  }
}
