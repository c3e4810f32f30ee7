/*
 * Session bean that supplies the business methods named in AbapSLDRequest by handing each call to
 * AbapSLDRequestHandler. processFunction builds a new handler around the incoming JCo function for
 * every call, while the trace level and ping calls go through static handler methods. The
 * lifecycle callbacks are empty and the bean has no instance fields, so it keeps no state of its
 * own between calls. Each method logs a failure as an error, rethrows JCO.J2EEAbapException
 * unchanged toward the RFC engine, and wraps any other exception in an EJBException.
 */
package com.sap.lcrabapapi.ejb;

import com.sap.lcr.api.log.Logger;
import com.sap.lcrabapapi.util.AbapSLDRequestHandler;
import com.sap.mw.jco.JCO;

/**
* This is a Session Bean Class
*
*/
public class AbapSLDRequestBean
  implements javax.ejb.SessionBean
{

  /**
   * Standardized Java logging facility Logger instance.
   */
  static final Logger logger =
      Logger.getLogger( AbapSLDRequestBean.class.getName());

  /**
   * Appended to every error message this bean logs, so each failure entry points to the RFC engine
   * and server traces.
   */
  static final String RFCEngineCheckMsg =
    "Check the RFC engine for sanity and check your server logs and traces for more information.";

  /**
   * Required method.<br><br>
   */
  public void ejbCreate()
    {
    }

  /**
   * Required method.<br><br>
   */
  public void ejbRemove() throws javax.ejb.EJBException
    {
    }

  /**
   * Required method.<br><br>
   */
  public void ejbActivate() throws javax.ejb.EJBException
    {
    }

  /**
   * Required method.<br><br>
   */
  public void ejbPassivate() throws javax.ejb.EJBException
    {
    }

  /**
   * Required method.<br><br>
   */
  public void setSessionContext(javax.ejb.SessionContext sessionContext) throws javax.ejb.EJBException
    {
    }

  /**
   * Processes an ABAP SLD request.<br>
   * @param jcoFunction The original request.
   * @return A JCO.Function with the response data.
   */
  public JCO.Function processFunction( JCO.Function jcoFunction )
    throws javax.ejb.EJBException, JCO.J2EEAbapException
  {
      try {
        // A new handler is built for each call, so no request data is carried over from an earlier
        // request; the function the handler returns replaces the incoming one and becomes the
        // response.
        AbapSLDRequestHandler jcoRequestHandler = new AbapSLDRequestHandler( jcoFunction );
        jcoFunction = jcoRequestHandler.processRequest();

      } catch (JCO.J2EEAbapException source) {
        // This clause has to come before the catch of Exception, or the ABAP exception would be
        // wrapped in an EJBException and its ABAP exception key would not reach the RFC engine.
        String tMsg =
          "Caught a JCO.J2EEAbapException while processing a JCO request. "
          + RFCEngineCheckMsg;
        logger.error(tMsg, source);
        // rethrow to RFC engine
        throw source;
      }  catch (Exception source) {
        String tMsg =
          "Caught an Exception while processing a JCO request. "
          + RFCEngineCheckMsg;
        // The full stack trace is kept only in this log entry; the EJBException thrown next holds
        // just source.toString(), with no chained cause.
        logger.error(tMsg, source);
        // rethrow to RFC engine
        throw new javax.ejb.EJBException( source.toString() );
      }
    // Reached only when processRequest returned normally; every failure path above ends in a
    // throw.
    return jcoFunction;
  }
  
  public void setTraceLevel( int aLevel ) throws javax.ejb.EJBException, JCO.J2EEAbapException
  {
      try {
          // Called statically on the handler class, not on a per-request handler instance as in
          // processFunction.
          AbapSLDRequestHandler.setTraceLevel( aLevel );

      } catch (JCO.J2EEAbapException source) {
        String tMsg =
          "Caught a JCO.J2EEAbapException while trying to set the request handler tracelevel. "
          + RFCEngineCheckMsg;
        logger.error(tMsg, source);
        // rethrow to RFC engine
        throw source;
      }  catch (Exception source) {
        String tMsg =
          "Caught an Exception while trying to set the request handler tracelevel. "
          + RFCEngineCheckMsg;
        logger.error(tMsg, source);
        // rethrow to RFC engine
        throw new javax.ejb.EJBException( source.toString() );
      }

  }

  public void pingSLD( String aHost, int aPort, String aUser, String aPassword )
    throws javax.ejb.EJBException, JCO.J2EEAbapException
  {

      try {
          AbapSLDRequestHandler.pingSLD( aHost, aPort, aUser, aPassword );

      } catch (JCO.J2EEAbapException source) {
        // The logged message names only the host and port; the user and password are left out of
        // the log.
        String tMsg =
          "Caught a JCO.J2EEAbapException while trying to ping (host: "
          + aHost + " port: " + aPort + "). "
          + RFCEngineCheckMsg;
        logger.error(tMsg, source);
        // rethrow to RFC engine
        throw source;
      }  catch (Exception source) {
        String tMsg =
          "Caught an Exception while trying to ping (host: "
          + aHost + " port: " + aPort + "). "
          + RFCEngineCheckMsg;
        logger.error(tMsg, source);
        // rethrow to RFC engine
        throw new javax.ejb.EJBException( source.toString() );
      }

  }


}
