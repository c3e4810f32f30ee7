/*
 * Accepts one serialized string over POST, splits it on whitespace and carries out the command it
 * names through a remote request bean found by JNDI, writing plain-text progress and error lines
 * back to the caller. Commands switch tracing on or off, ping a host with a user and password, or
 * configure or reset logging. Trace changes go both to the bean and to the static trace level in
 * CIMTraceUtil, so both stay at the same value. GET only returns a small HTML page with the server
 * time as a liveness check.
 */
package com.sap.lcrabapapi.test;

import com.sap.lcr.api.cimclient.CIMTraceUtil;
import com.sap.lcr.api.log.Logger;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AbapSLDServlet extends HttpServlet {
    
  /**
   * Shared by all requests; used only for debug output when a step fails.
   */
  private static final Logger logger = Logger.getLogger(AbapSLDServlet.class.getName());

  /**
   * Reads exactly one object from the body; every outcome is reported as text, and the finally
   * block closes the writer, also after the early return for a bad port.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) 
  throws ServletException, IOException {
    PrintWriter out = null;
    ObjectInputStream objectInput = null;
    response.setContentType("text/plain");
    out = response.getWriter();
    try {
      // Only java.lang.String may be resolved: any other class descriptor or any dynamic proxy
      // aborts the read with InvalidClassException, which ends in the outer catch.
      objectInput = new ObjectInputStream(request.getInputStream()) {
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          if (!String.class.getName().equals(desc.getName()))
            throw new InvalidClassException(desc.getName(), "Unexpected class in request");
          return super.resolveClass(desc);
        }
        protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
          throw new InvalidClassException("Unexpected proxy class in request");
        }
      };
      // A null written by the client passes the class check, but the tokenizer then throws and the
      // outer catch reports it.
      String request_read = (String)objectInput.readObject();
      int token_count = 0; String token = null;
      // Default delimiters are whitespace, so "TRACE_ON   4" gives two tokens and no token is ever
      // empty.
      StringTokenizer tokenizer = new StringTokenizer(request_read);
      ArrayList token_list = new ArrayList();
      while(tokenizer.hasMoreTokens()) {
    	  token_count++;
    	  token = tokenizer.nextToken();
    	  token_list.add(token);
      }
      if(!token_list.isEmpty()) {
        String[] tokens = (String[]) token_list.toArray(new String[0]);
    	for(int i=0; i<token_count; i++)
    	  out.println("==> Token #" + i + ": " + tokens[i]);
  	    // Here we know what to do with the request !
  	    Context ctx = new InitialContext();
        // The bean is looked up and created before the action is checked, so a lookup or creation
        // failure is reported even for an unknown action.
        Object oref = ctx.lookup("java:comp/env/SLDJAVA_ACCESSOR_REQUEST");
        com.sap.lcrabapapi.ejb.AbapSLDRequestHome home = (com.sap.lcrabapapi.ejb.AbapSLDRequestHome)PortableRemoteObject.narrow(oref, com.sap.lcrabapapi.ejb.AbapSLDRequestHome.class);
        com.sap.lcrabapapi.ejb.AbapSLDRequest bean = home.create();
      	
        // At least one token exists here because the list was checked as non-empty.
        String action = tokens[0];
      	if(action != null)
      	  if(action.equals("TRACE_ON")) {
      		// default tracelevel
      		int tl = 3;
      	    if(tokens.length > 1) { // optional tracelevel given ?
      		  try {
      	        // On a parse failure the default of 3 stays and is still applied below.
      	        tl = Integer.parseInt(tokens[1]);
      		  } catch (NumberFormatException nfe) {
      			logger.debug("Caught " + nfe.getClass().getName() + " during trace activation", nfe);
      		    out.println("*** Failed to change tracelevel - bad number : " + tokens[1] + " ***");
      		  }
      		}
      	    // Clamps into 0..6, so "TRACE_ON 9" sets 6 and "TRACE_ON -2" sets 0.
      	    if(tl < 0) tl = 0;
      	    else if(tl > 6) tl = 6;
      		bean.setTraceLevel(tl);
		    // Static field, so the new level holds for every later user of CIMTraceUtil, not just
		    // this request.
		    CIMTraceUtil.traceLevel = tl;
            out.println("+++ Changed tracelevel to: " + tl +" +++");
          } else if(action.equals("TRACE_OFF")) {
        	bean.setTraceLevel(0);
    	    CIMTraceUtil.traceLevel = 0;
            out.println("+++ Changed tracelevel to: 0 +++");
          } else if(action.equals("PING")) {
        	// Needs at least five tokens: action, host, port, user and password; any further
        	// tokens are ignored.
        	if(tokens.length > 4) {
        	  String host = tokens[1];
        	  String portS = tokens[2];
        	  String user = tokens[3];
        	  // The literal EMPTY stands for an empty value, since whitespace splitting cannot
        	  // produce an empty token.
        	  if(user.equals("EMPTY")) user = "";
        	  String pwd = tokens[4];
        	  if(pwd.equals("EMPTY")) pwd = "";
        	  int port;
        	  try {
        		// For "PING h 50000 EMPTY EMPTY" this gives port 50000 with empty user and
        		// password.
        		port = Integer.valueOf(portS).intValue();
        	  } catch(NumberFormatException nfe) {
        	    logger.debug("Caught " + nfe.getClass().getName() + " during ping", nfe);
        		out.println("*** Bad portnumber : " + portS + " ***");
        		return;
        	  }
          	  out.println("+++ Trying to ping: " + host + ":" + 
        		port + ":" + user + ":" + pwd);
              // If the ping throws, the success line is skipped and the outer catch reports the
              // message.
              bean.pingSLD(host, port, user, pwd);
      		  out.println("+++ Ping successfull +++");
          	} else
          	  out.println("*** Usage: PING <host> <port> <user> <passwd> ***");
          } else if(action.equals("CONFIGURE_LOGGER")) {
          	// Takes no arguments; any extra token only prints the usage line.
          	if(tokens.length > 1)
              out.println("*** Usage: CONFIGURE_LOGGER ***");
          	else {
          	  try {
              	out.println("+++ Trying to configure logging state from built-in configuration +++");
          	    // Built-in setup: the root logger at level ALL writes through a file handler to
          	    // abapapi.log, with stack traces always included.
          	    Properties props = new Properties();
          	    props.setProperty("log.internalInfo", "false");
          	    props.setProperty("log.internalDebug", "false");
          	    props.setProperty("log.stacktraceMode", "always");
          	    props.setProperty("log.handler.RootErrorLog", "FileHandler, abapapi.log");
          	    props.setProperty("log.handler.RootErrorLog.level", "ALL");
          	    props.setProperty("log.logger.ROOT", "ALL, RootErrorLog");
          	    Logger.configure(props);
                out.println("+++ Logging configuration successfull +++");
          	  } catch(Exception e) {
          		logger.debug("Caught " + e.getClass().getName() + " during logging configuration", e);
                out.println("*** Logging configuration failed ***");
          	  }
          	}
          } else if(action.equals("RESET_LOGGER")) {  
            if(tokens.length != 1)
          	  out.println("*** Usage: RESET_LOGGER ***");
            else {
              out.println("+++ Trying to reset logging state +++");
          	  try {
		        Logger.resetAll();
   	       	    out.println("+++ Logging reset successfull +++");
          	  } catch(Exception e) {
          		logger.debug("Caught " + e.getClass().getName() + " during logging reset", e);				    
                out.println("*** Logging reset failed ***");
          	  }
            }
          } else
            out.println("*** Unknown request: " + action + " ***");
      } else
   	    out.println("*** No tokens found, nothing to do ... ***");
  	} catch(Exception e) {
  		// Any failure above, such as a rejected class, lookup error or bean exception, is logged
  		// and echoed to the caller.
  		logger.debug("Caught " + e.getClass().getName() + " in doPost() method", e);
  		out.println("*** Caught exception: " + e.getMessage() + " ***");
    } finally {
      out.close();
    }
  }

  /**
   * Liveness check only; reads nothing from the request.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    PrintWriter out = null;
    response.setContentType("text/html");
    out = response.getWriter();
    out.println("<HTML>");
    out.println("<BODY>");
    out.println("+++ AbapSLDServlet: Up and running on <b>" + new Date() + "</b> +++");
    out.println("</BODY>");
    out.println("</HTML>");
    out.close();
  }

}
