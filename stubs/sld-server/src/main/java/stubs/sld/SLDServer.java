/*
 * Stand-in for the SLD, a CIM object server that cannot be had here. It serves the classes of a
 * MOF data file and keeps instances in memory. Each call comes as a Java-serialized CIMRequest in
 * an HTTP POST with Basic credentials; the answer is the serialized result or an LcrException
 * with the CIM status.
 *
 * Usage: SLDServer --port 50000 --user admin --password secret --model sld-model.mof
 *          [--https-port 50001 --keystore sld.p12 --storepass changeit] [--object-server NAME]
 */
package stubs.sld;

import com.sap.lcr.api.cimclient.CIMRequest;
import com.sap.lcr.api.cimclient.LcrException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Reads the options in pairs and builds one SLDRepository from the model file. It binds this
 * handler to every path of an HTTP server, and also of an HTTPS server when --https-port is given,
 * so both ports share the same stored instances. handle checks a single user and password, runs
 * the call and always answers with a serialized object.
 */
public class SLDServer implements HttpHandler {

  SLDRepository repository;
  String credentials;
  HttpServer http;
  HttpsServer https;

  public static void main(String[] args) throws Exception {
    SLDServer theServer = start(args);
    System.out.println("SLD stand-in listening on http port " + theServer.getPort()
      + (theServer.https == null ? "" : " and https port " + theServer.getHttpsPort()));
  }

  public static SLDServer start(String[] args) throws Exception {
    HashMap tmpOptions = new HashMap();
    for (int i = 0; i + 1 < args.length; i += 2) tmpOptions.put(args[i], args[i + 1]);
    if (!tmpOptions.containsKey("--port") || !tmpOptions.containsKey("--user") || !tmpOptions.containsKey("--model"))
      throw new IllegalArgumentException("Usage: SLDServer --port P --user U --password W --model FILE"
        + " [--https-port P --keystore FILE.p12 --storepass W] [--object-server NAME]");
    SLDServer theServer = new SLDServer();
    theServer.credentials = tmpOptions.get("--user") + ":" + (tmpOptions.containsKey("--password") ? tmpOptions.get("--password") : "");
    String tmpObjectServer = (String) tmpOptions.get("--object-server");
    theServer.repository = new SLDRepository(Mof.parse((String) tmpOptions.get("--model")),
      tmpObjectServer != null ? tmpObjectServer : InetAddress.getLocalHost().getHostName());
    theServer.http = HttpServer.create(new InetSocketAddress(Integer.parseInt((String) tmpOptions.get("--port"))), 0);
    theServer.http.createContext("/", theServer);
    theServer.http.start();
    if (tmpOptions.containsKey("--https-port")) {
      char[] tmpPassword = ((String) tmpOptions.get("--storepass")).toCharArray();
      KeyStore tmpKeyStore = KeyStore.getInstance("PKCS12");
      FileInputStream tmpIn = new FileInputStream((String) tmpOptions.get("--keystore"));
      tmpKeyStore.load(tmpIn, tmpPassword);
      tmpIn.close();
      KeyManagerFactory tmpKeys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      tmpKeys.init(tmpKeyStore, tmpPassword);
      SSLContext tmpContext = SSLContext.getInstance("TLS");
      tmpContext.init(tmpKeys.getKeyManagers(), null, null);
      theServer.https = HttpsServer.create(new InetSocketAddress(Integer.parseInt((String) tmpOptions.get("--https-port"))), 0);
      theServer.https.setHttpsConfigurator(new HttpsConfigurator(tmpContext));
      theServer.https.createContext("/", theServer);
      theServer.https.start();
    }
    return theServer;
  }

  public int getPort() {
    return http.getAddress().getPort();
  }

  public int getHttpsPort() {
    return https.getAddress().getPort();
  }

  public void stop() {
    http.stop(0);
    if (https != null) https.stop(0);
  }

  public void handle(HttpExchange anExchange) throws IOException {
    Object theAnswer;
    int tmpStatus = 200;
    String tmpAuthorization = anExchange.getRequestHeaders().getFirst("Authorization");
    try {
      if (tmpAuthorization == null || !tmpAuthorization.startsWith("Basic ")
          || !new String(Base64.getDecoder().decode(tmpAuthorization.substring(6).trim()), "UTF-8").equals(credentials)) {
        tmpStatus = 401;
        theAnswer = new LcrException(2, "Access denied: wrong user or password");
      } else {
        CIMRequest tmpRequest = (CIMRequest) new ObjectInputStream(anExchange.getRequestBody()).readObject();
        theAnswer = repository.call(tmpRequest.operation, tmpRequest.arguments, anExchange.getRequestHeaders().getFirst("Host"));
      }
    } catch (LcrException e) {
      theAnswer = e;
    } catch (Exception e) {
      theAnswer = new LcrException(1, e.toString());
    }
    ByteArrayOutputStream tmpBytes = new ByteArrayOutputStream();
    ObjectOutputStream tmpOut = new ObjectOutputStream(tmpBytes);
    tmpOut.writeObject(theAnswer);
    tmpOut.close();
    anExchange.getResponseHeaders().set("Content-Type", "application/x-java-serialized-object");
    anExchange.sendResponseHeaders(tmpStatus, tmpBytes.size());
    OutputStream tmpBody = anExchange.getResponseBody();
    tmpBytes.writeTo(tmpBody);
    tmpBody.close();
  }
}
