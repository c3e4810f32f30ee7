/*
 * Serves one SLD (CIM repository) request that reaches Java as a JCO function module call from
 * ABAP. processRequest runs prepare, initClient, execute and finish in that order: prepare unpacks
 * import scalars and tables into fields, initClient opens a CIM client over HTTP or HTTPS, execute
 * dispatches on the OPERATION string to one exec method, and finish disconnects the client. Each
 * exec method calls the client, turns LcrException status codes or CIMClientException into an ABAP
 * exception key through raiseAbapException, and flattens results into export tables. NAMEKEYMAP,
 * PROPERTYVALUES, ARRAYVALUEMAP and the qualifier and property-list tables are linked by an object
 * index and by array keys from a per-handler counter. All request data lives in instance fields,
 * so each handler carries the state of exactly one request.
 */
package com.sap.lcrabapapi.util;

import com.sap.lcr.api.cim.CIMClass;
import com.sap.lcr.api.cim.CIMFactory;
import com.sap.lcr.api.cim.CIMInstance;
import com.sap.lcr.api.cim.CIMInstancename;
import com.sap.lcr.api.cim.CIMInstancepath;
import com.sap.lcr.api.cim.CIMItem;
import com.sap.lcr.api.cim.CIMKeybinding;
import com.sap.lcr.api.cim.CIMKeybindingList;
import com.sap.lcr.api.cim.CIMLocalinstancepath;
import com.sap.lcr.api.cim.CIMObjectpath;
import com.sap.lcr.api.cim.CIMProperty;
import com.sap.lcr.api.cim.CIMPropertyArray;
import com.sap.lcr.api.cim.CIMPropertyReference;
import com.sap.lcr.api.cim.CIMPropertyValue;
import com.sap.lcr.api.cim.CIMQualifier;
import com.sap.lcr.api.cim.CIMValue;
import com.sap.lcr.api.cim.CIMValueArray;
import com.sap.lcr.api.cim.CIMValueNamedInstance;
import com.sap.lcr.api.cim.CIMValueObjectWithPath;
import com.sap.lcr.api.cim.CIMValueReference;
import com.sap.lcr.api.cim.ICIMObjRef;
import com.sap.lcr.api.cim.ItemConstructionExcp;
import com.sap.lcr.api.cimclient.CIMClient;
import com.sap.lcr.api.cimclient.CIMClientException;
import com.sap.lcr.api.cimclient.CIMClientHandle;
import com.sap.lcr.api.cimclient.ClientFactory;
import com.sap.lcr.api.cimclient.LcrException;
import com.sap.lcr.api.log.LocationLogger;
import com.sap.lcr.api.log.Logger;
import com.sap.lcr.api.sapmodel.SapmodelVersion;
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class handles SLD requests from an ABAP program, which were sent to
 * the Java side via an access to a JCO function module of the Java runtime.
 * A single instance of this class is responsible for handling of a given 
 * SLD request.
 */
public class AbapSLDRequestHandler implements AbapSLDConstants
{
    /** JCO function to process */
    JCO.Function function;
    /** Import parameters of JCO.Function */
    JCO.ParameterList importList;
    /** Export parameters of JCO.Function */
    JCO.ParameterList exportList;
    /** Set of exceptions defined for current JCO.Function */
    JCO.AbapException[] abapExceptions;
    /** SLD client object */
    CIMClientHandle client;
    
    /** host name of the SLD by which is to be contacted */
    String host;
    /** service port for the SLD by which is to be contacted */
    int port;
    /** user name (for basic authentication) for the SLD by which is to be 
     * contacted 
     */
    String user;
    /** password (for basic authentication) for the SLD by which is to be 
     * contacted 
     */
    String password;
    /** namespace in which an SLD request is to be applied */
    String namespace;
    /** SLD request operation to process */
    String operation;
    /** Name of CIM object which is referenced by an SLD request operation */
    String instancename;
    /** Names of CIM classes which are subject of an SLD request operation */
    String[] classnameArray;
    /** set of instance id properties given for an SLD request */
    ArrayList instanceidNames;
    /**
     * INSTANCEID key property name mapped to its VALUE string; created only when that table has
     * rows, so it stays null otherwise, and setInstancenameFromInstanceID reads it to build the
     * key bindings.
     */
    HashMap instanceidName2valueMap;
    /**
     * INSTANCEID key property name mapped to its CIMTYPE; filled from the table when types were
     * sent, otherwise replaced in setInstancenameFromInstanceID by the key property types of the
     * class definition.
     */
    HashMap instanceidName2typeMap;
    /**
     * True only when every INSTANCEID row carried a CIMTYPE; prepare rejects a mix of typed and
     * untyped rows, so false means no row was typed or the table was empty.
     */
    boolean areInstanceidTypesPresent = false;
    /**
     * Null when the VALUEFILTER table is empty, and the enumerate methods treat null as "accept
     * every instance"; otherwise holds one filter per VALUEFILTER row.
     */
    ValueFilterCollection valueFilterCollection;
    /**
     * Same all-or-none rule as for INSTANCEID types; when false, completeValuefilterTypeInfo
     * fetches the property types from the class before any filter is matched.
     */
    boolean areValuefilterTypesPresent = false;
    /**
     * QUERYPARAM AssocClass, ResultClass, Role and ResultRole are stored as sent and handed
     * unchanged to the association calls; each stays null when its parameter was not sent.
     */
    String assocClass;
    String resultClass;
    String role;
    String resultRole;
    /**
     * Tri-state: null when LocalOnly was not sent, so each operation applies its own default; the
     * value "X" gives TRUE and any other value gives FALSE.
     */
    Boolean localOnly;
    /**
     * Tri-state like localOnly; operations that use it fall back to false when it is null.
     */
    Boolean includeQualifiers;
    /**
     * Tri-state like localOnly; execEnumerateInstances falls back to true when it is null.
     */
    Boolean deepInheritance;
    /**
     * Tri-state set from QUERYPARAM ClassData; only execGetInstance reads it, to add the class
     * definition to the instance result.
     */
    Boolean classDataRequest;
    /**
     * Primitive flag, false unless NoSubclasses is sent as "X"; it switches the enumerate calls to
     * their NoSubclasses variants.
     */
    boolean noSubclassesRequest;
    /**
     * PROJECTION row names in row order, or null when none were sent; passed as the property list
     * to the client, and execGetProperty takes its first entry as the property to read.
     */
    String[] propertyList;
    /**
     * PROPERTYSET row names in row order; a name sent twice appears twice here, while the maps
     * below keep only its last row.
     */
    ArrayList propertysetNames;
    /**
     * PROPERTYSET name mapped to CIMTYPE; replaced by the class property types in
     * addProperties2instance when the rows were untyped.
     */
    HashMap propertysetName2typeMap;
    /**
     * Scalar PROPERTYSET values, i.e. rows whose ARRAYKEY equals INVALID_ARRAYKEY, keyed by
     * property name.
     */
    HashMap propertysetName2valueMap;
    /**
     * Array-valued PROPERTYSET properties mapped to the list that the ARRAYSET rows fill; callers
     * check this map before the scalar map, so a name present in both is treated as an array.
     */
    HashMap propertysetName2valueArrayMap;
    /**
     * True only when every PROPERTYSET row carried a CIMTYPE; mixed rows are rejected by prepare.
     */
    boolean arePropertysetTypesPresent = false;
    /**
     * Counter for array keys written to the export tables; starts at 1 and is raised by each call
     * to getNextUnusedArrayKey, so keys stay unique across all instances, classes and qualifiers
     * of one request.
     */
    int nextUnusedArrayKey = 1;

    /** cache flag for HTTPS (as opposed to HTTP) */
    boolean useHttps = false;
    /** 
     * Default debug switch. 
     * To avoid wasting CPU time sections guarded by this flag will be processed
     * only in case the flag is set. 
     */
    public boolean debugMode = false;
    /**
     * Shared by all handlers; the debug output is only written while debugMode is set, while error
     * logging does not depend on it.
     */
    static Logger logger = Logger.getLogger(AbapSLDRequestHandler.class.getName());
    /**
     * Appended to the message text whenever a status code falls through to the default branch of a
     * status code switch.
     */
    static final String unexpectedRetcode = " *** unexpected status code ***";
    /**
     * Added to the pingSLD client-creation error, where no export MESSAGE field is available to
     * carry details.
     */
    static final String CheckLogMessage = "Check your server logs and traces for more details.";

    /**
     * Static and shared by every handler in the JVM; a level of 3 or more switches debug mode on
     * for handlers that read it afterwards.
     */
    static int classTraceLevel = 0; // default; no logging
    /**
     * Per-request level set from the QUERYPARAM row named TraceLevel; setInstanceTraceLevel never
     * lets the effective level fall below classTraceLevel.
     */
    int traceLevel = 0; // default; no logging

    //////////
    
    public AbapSLDRequestHandler(JCO.Function aJCOFunction)
    {
        // assignref to the JCO.Function to process
        this.function = aJCOFunction;

        // assign references to import parameters
        importList = function.getImportParameterList();

        // assign references to export parameters
        exportList = function.getExportParameterList();

        // The declared exception list is read once here; getAbapException searches it by key each
        // time an error is raised.
        abapExceptions = aJCOFunction.getExceptionList();
        
        // Only the initial value; processRequest recomputes debugMode from classTraceLevel before
        // doing anything else.
        if (classTraceLevel >= 3)
        {
            debugMode = true;
        }
    }
    
    //////////

    /**
     * This is the public API of this class. A JCO function module uses
     * processRequest to process an SLD request.
     * This method 
     * <ul>
     * <li> retrieves the inbound parameters
     * <li> initializes a client (using client = new CIMClient(...)
     * <li> processes the requested operation
     * </ul>
     * 
     * @return reference to JCO Function object (for further processing of
     *         the outbound parameters by the JCO function module)
     */
    public JCO.Function   processRequest() throws JCO.J2EEAbapException
    {
        // Resets debugMode from the class level at the start of each request; prepare may then
        // raise it further through a TraceLevel query parameter.
        setInstanceTraceLevel(classTraceLevel);

        final String methodName = "AbapSLDRequestHandler.processRequest()"; 

        // Lists the exception keys the function module declares, which helps to see why
        // raiseAbapException falls back when a key is not declared.
        if (debugMode)
        {
            // advise abapExceptions
            int s = abapExceptions.length;
            LocationLogger.som_debug(logger, methodName);
            for(int i = 0; i < s; ++i)
            {
                LocationLogger.debug(logger,"abapExceptions["+i+"].getKey()", abapExceptions[i].getKey());
            }
        }

        // prepare must come first because initClient needs host, port, user, password and
        // useHttps; a failure here throws before any client exists, so nothing needs
        // disconnecting.
        prepare();
        // Outside the try block: if client creation fails, finish is not run, which is harmless
        // because client was never assigned.
        initClient();
        try
        {
            // Every failing exec path ends in a thrown J2EEAbapException, which the finally block
            // lets propagate to the JCO layer.
            execute();
        }
        finally
        {
            // Runs on success and on failure, so the SLD connection is released even when an
            // operation raised an ABAP exception.
            finish();
        }
        
        // The export parameter list of this same object was filled in place by the exec methods,
        // so the caller reads the results from it.
        return function;
    }

    /**
     * Sets the trace level for the current instance. You may call this method
     * to enable a change of the trace level (for the behaviour of the logging
     * framework with the respect to this class).
     */
    void setInstanceTraceLevel(int aTraceLevel) throws JCO.J2EEAbapException
    {
        // The class level acts as a floor: with classTraceLevel 3 and a request for 1, the level
        // stays 3 and debug stays on; with classTraceLevel 0 and a request for 4, debug turns on
        // for this handler only.
        if (aTraceLevel < classTraceLevel) aTraceLevel = classTraceLevel; // Inherit from class level!
        // Level 3 is the debug threshold used throughout this class.
        if (aTraceLevel >= 3)
        {
            debugMode = true;
        }
        else
        {
            debugMode = false;
        }
        
        // Logged only once debug is on, so turning debug off here produces no trace of the change.
        if (debugMode)
        {
            LocationLogger.debug(logger,"aTraceLevel"        ,aTraceLevel        );
            LocationLogger.debug(logger,"classTraceLevel"    ,classTraceLevel    );
            LocationLogger.debug(logger,"debugMode"          ,debugMode          );
        }
    }

    /**
     * Sets the trace level for the current class. You may call this method to
     * enable a change of the trace level (for the behaviour of the logging
     * framework with the respect to this class).
     * 
     * Instances created afterwards start with debugging switched on if the
     * class trace level is at least the debug level.
     */
    public static void setTraceLevel(int aTraceLevel) throws JCO.J2EEAbapException
    {
        // Old and new levels are logged only when the old level was already at debug, so a
        // switch-off is still announced before it takes effect.
        if (classTraceLevel >= 3)
        {
            LocationLogger.debug(logger,"classTraceLevel",classTraceLevel);
            LocationLogger.debug(logger,"aTraceLevel",aTraceLevel);

            // Announces that the class default falls below the debug threshold.
            if (aTraceLevel < 3)
            {
                LocationLogger.debug(logger,"+++ Default logging switched off +++");
            }
        }

        // A static write that affects handlers whose processRequest starts afterwards; a handler
        // already running keeps its debugMode until setInstanceTraceLevel is called again.
        classTraceLevel = aTraceLevel;

        // Announced only after the new level is in place, so switching on is logged with the new
        // level.
        if (classTraceLevel >= 3)
        {
            LocationLogger.debug(logger,"classTraceLevel",classTraceLevel);
            LocationLogger.debug(logger,"+++ Default logging switched on +++");
        }
    }

    //////////
    // Java static method to check a working SLD connection setup
    public static void pingSLD(String aHost, int aPort, String aUser, String aPassword) throws JCO.J2EEAbapException
    {
        // Static and independent of any handler, so it has no export list and reports failures
        // only by throwing and logging.
        final String methodName = "AbapSLDRequestHandler.pingSLD()"; 
        // The password is deliberately left out of the trace, as in prepare.
        if (classTraceLevel >= 3)
        {
            LocationLogger.som_debug(logger, methodName);
            LocationLogger.debug(logger,"aHost", aHost);
            LocationLogger.debug(logger,"aPort", aPort);
            LocationLogger.debug(logger,"aUser", aUser);
        }

        // Create SLD client to be tested / pinged
        CIMClient tmpClient;
        JCO.AbapException aJCOAbapExcp;
        try
        {
            CIMClientHandle cch = ClientFactory.newInstance().createClient(
                                    ClientFactory.newSAPHttpURL(aHost, aPort), 
                                    aUser, aPassword);
            // The client handle is wrapped so the same ping helper used by execPing can be
            // applied.
            tmpClient = new CIMClient(cch);
        }
        catch (CIMClientException e)
        {
            // The underlying exception is logged here; the ABAP side only gets the short text plus
            // the hint to check server logs.
            String aMsg = "Failed to create CIM client. " + CheckLogMessage;
            LocationLogger.error(logger,aMsg,e);
            aJCOAbapExcp =  new JCO.AbapException("SLD_CLIENT_EXCEPTION", aMsg);
            // The key is used directly without consulting a function's declared exception list,
            // since this static method has no function.
            throw new JCO.J2EEAbapException(aJCOAbapExcp); 
        }
        
        // Do the ping
        boolean tmpPinged = SapmodelVersion.pingConnectedServer(tmpClient);
        // Disconnects before evaluating the result so the connection is released in both the
        // success and failure case.
        tmpClient.disconnect();
        // A failed ping is reported with the same key as a client creation failure, with host and
        // port in the text.
        if(!tmpPinged)
        {
            String aMsg = "Failed to ping SLD (host: "+ aHost + " port: " + aPort + ").";
            LocationLogger.error(logger,aMsg);
            aJCOAbapExcp =  new JCO.AbapException("SLD_CLIENT_EXCEPTION", aMsg);
            throw new JCO.J2EEAbapException(aJCOAbapExcp);
        }        
    }

    /**
     * Prepares everything for processing of the current operation request,
     * i.e. unpacking of import parameter list.
     */
    void prepare() throws JCO.J2EEAbapException
    {
        // Reads every import parameter once and stores it in fields; the exec methods read only
        // those fields, never the import list.
        final String methodName = "AbapSLDRequestHandler.prepare()"; 
        int i;
        int size;
        
        // Check for tracelevel in QUERYPARAM first, so that the following
        // unpacking is already traced with the requested level.
		JCO.Table table = importList.getTable("QUERYPARAM");
		// First of two passes over QUERYPARAM; this one only looks for TraceLevel so that the rest
		// of the unpacking is already traced at the requested level.
		size = table.getNumRows();
        if (size > 0)
        {
            for (i = 0; i < size; i++) 
            {
                table.setRow(i);
                String paramName = table.getString("NAME");
                // Row names are not validated in this pass; the second pass applies
                // forceValidString to every name.
                if (paramName.equals("TraceLevel"))
                {
                    String paramValue = table.getString("VALUE");
                    // An empty or missing value counts as a request for full debug tracing.
                    if (isValidString(paramValue))
                    {
                        try
                        {
                            // The value is trimmed before parsing, so " 4 " yields level 4.
                            traceLevel = Integer.valueOf(paramValue.trim()).intValue();
                        }
                        catch (NumberFormatException e)
                        {
                            String tMsg = "Caught NumberFormatException while parsing tracelevel field" 
                                    + " in query parameters. Switching tracelevel to DEBUG";
                            LocationLogger.error(logger,tMsg,e);
                            // An unparsable level also falls back to the debug level rather than
                            // aborting the request.
                            traceLevel = 3;
                        }
                    }
                    else
                    {
                        // A TraceLevel row with no value selects debug level 3.
                        traceLevel = 3;
                    }
                    // Goes through setInstanceTraceLevel so the class level still acts as a floor.
                    setInstanceTraceLevel(traceLevel);
                    // Only the first TraceLevel row counts; later ones are skipped here and
                    // ignored again in the second pass.
                    break; // FOR loop
                }
            }        	
        }

		
        // Logged only now, after the trace level from QUERYPARAM has been applied.
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }

        // PARAM_SLDHOST->host
        String protocolAndHost =importList.getString("SLDHOST");
        if (protocolAndHost.toLowerCase().startsWith("https://"))
        {
            // Only the prefix is removed; the remainder is used as the host name passed to the URL
            // factory together with the separate port.
            host = protocolAndHost.substring("https://".length());
            useHttps = true;
        }
        else
        {
            host = protocolAndHost;
        }
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"PARAM_SLDHOST -> host",host); 
            LocationLogger.debug(logger,"useHttps             ",useHttps);       
        }

        // PARAM_SLDPORT->port
        port = importList.getInt("SLDPORT");
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"PARAM_SLDPORT -> port",port);
        }

        // PARAM_SLDUSER -> user
        user = importList.getString("SLDUSER");
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"PARAM_SLDUSER -> user",user);
        }

        // PARAM_SLDPASSWD -> password
        password = importList.getString("SLDPASSWD");
        
        if (debugMode)
        {
            // the password is not logged
        }

        // PARAM_NAMESPACE - namespace
        namespace = importList.getString("NAMESPACE");
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"PARAM_NAMESPACE -> namespace",namespace);
        }

        // PARAM_OPERATION - operation
        operation = importList.getString("OPERATION");
        // OPERATION must be non-empty; forceValidString throws ILLEGAL_ARGUMENTS directly, without
        // setting the MESSAGE field.
        forceValidString(operation);
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"PARAM_OPERATION -> operation",operation);
        }

        // PARAM_INSTANCENAME - instancename
        instancename = importList.getString("INSTANCENAME");
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"PARAM_INSTANCENAME -> instancename",instancename);
        }

        // PARAM_CLASSNAMES - table of classnames
		table = importList.getTable("CLASSNAMES");
		// Row count decides whether the array is created at all; with no CLASSNAMES rows
		// classnameArray stays null and getFirstClassname returns null.
		size = table.getNumRows();
        if (size > 0)
        {
            // Array indexes match table row numbers, so the first row is the class used by the
            // single-class operations.
            classnameArray = new String[size];
            
            for (i = 0; i < size; i++) // Iterate over all list entries (rows)
            {
                table.setRow(i);
                String paramName = table.getString("NAME");
                // Empty class names are rejected before they reach the client.
                forceValidString(paramName);
                classnameArray[i] = paramName;
                if (debugMode)
                {
                    LocationLogger.debug(logger,"PARAM_CLASSNAMES -> classnameArray["+i+"]",classnameArray[i]);
                }
            }
        }

        // PARAM_INSTANCEID - InstanceID

		table = importList.getTable("INSTANCEID");
		// INSTANCEID rows are the key properties used to build an instance name when INSTANCENAME
		// is empty.
		size = table.getNumRows();
        if (size > 0)
        {
            // The three collections are created together only when rows exist, so callers test
            // instanceidNames for null to learn that no INSTANCEID was sent.
            instanceidName2valueMap = new HashMap();
            instanceidName2typeMap = new HashMap();
            instanceidNames = new ArrayList();
            
            boolean anyInstanceidTypePresent = false;
            boolean anyInstanceidTypeMissing = false;
            
            for (i = 0; i < size; i++) // Iterate over all list entries (rows)
            {
                table.setRow(i);

                // First get the data that is required.
                String propertyName = table.getString("NAME");
                // The key property name must be non-empty; the value in the next line is not
                // checked and may be empty.
                forceValidString(propertyName);
                String propertyValue = table.getString("VALUE");

                // The list keeps row order, which becomes the order of key bindings in the built
                // instance name.
                instanceidNames.add(propertyName);
                // A repeated name overwrites the earlier value, while the list keeps both entries.
                instanceidName2valueMap.put(propertyName,propertyValue);

                if (debugMode)
                {
                    LocationLogger.debug(logger,"propertyName",propertyName);
                    LocationLogger.debug(logger,"propertyValue",propertyValue);
                }

                // CIMTYPE is optional per request but must be given for all rows or for none.
                String propertyType = table.getString("CIMTYPE");
                if (isValidString(propertyType))
                {
                    anyInstanceidTypePresent = true;
                    // Only rows that carry a type are recorded; untyped rows are counted in the
                    // flag below instead.
                    instanceidName2typeMap.put(propertyName,propertyType);

                    if (debugMode)
                    {
                        LocationLogger.debug(logger,"propertyType",propertyType);
                    }
                }
                else
                {
                    anyInstanceidTypeMissing = true;
                }
            }
            
            // Mixed rows are refused because later code either trusts the given types entirely or
            // replaces the whole map from the class definition.
            if (anyInstanceidTypePresent && anyInstanceidTypeMissing)
            {
                raiseAbapException(methodName + ": some instanceid types present, others not", "ILLEGAL_ARGUMENTS");
            }
            
            // Stays false when no row was typed, which makes setInstancenameFromInstanceID look
            // the types up from the class.
            areInstanceidTypesPresent = anyInstanceidTypePresent;
        }
        
        // VALUEFILTER - multiple scalar value filter
        
		table = importList.getTable("VALUEFILTER");
		// Each VALUEFILTER row becomes one filter object in valueFilterCollection.
		size = table.getNumRows();
        if (size > 0)
        {
            boolean anyValuefilterTypePresent = false;
            boolean anyValuefilterTypeMissing = false;
            // Created only when at least one filter row exists; each filter also receives this
            // handler.
            valueFilterCollection = new ValueFilterCollection(this);
            for (i = 0; i < size; i++) // Iterate over all list entries (rows)
            {
                table.setRow(i);

                // First get the data that is required.
                String propertyName = table.getString("NAME");
                forceValidString(propertyName);
                
                // The type may be empty; completeValuefilterTypeInfo later supplies types from the
                // class when no row had one.
                String propertyType = table.getString("CIMTYPE");
                if (isValidString(propertyType))
                {
                    anyValuefilterTypePresent = true;
                }
                else
                {
                    anyValuefilterTypeMissing = true;
                }
                
                // FIRST is passed to every filter kind, SECOND only to the BT filter.
                String option = table.getString("OPTION");
                String first = table.getString("FIRST");
                String second = table.getString("SECOND");

                if (debugMode)
                {
                    LocationLogger.debug(logger,"option",option);
                    LocationLogger.debug(logger,"first",first);
                    LocationLogger.debug(logger,"second",second);
                }
                
                // OPTION is compared case-sensitively against EQ, BT, GE, LE and CP; for example
                // "eq" is rejected as unknown.
                if (option.equals("EQ"))
                {
                    valueFilterCollection.addFilter(new EQFilter(propertyName,propertyType,first,this));
                }
                else if (option.equals("BT"))
                {
                    // BT is the only option that uses both bounds, FIRST and SECOND.
                    valueFilterCollection.addFilter(new BTFilter(propertyName,propertyType,first,second,this));
                }
                else if (option.equals("GE"))
                {
                    valueFilterCollection.addFilter(new GEFilter(propertyName,propertyType,first,this));
                }
                else if (option.equals("LE"))
                {
                    valueFilterCollection.addFilter(new LEFilter(propertyName,propertyType,first,this));
                }
                else if (option.equals("CP"))
                {
                    valueFilterCollection.addFilter(new CPFilter(propertyName,propertyType,first,this));
                }
                else
                {
                    // An unknown option aborts the whole request with ILLEGAL_ARGUMENTS.
                    raiseAbapException(methodName + ": unknown VALUEFILTER option value: " + option, "ILLEGAL_ARGUMENTS");
                }
            }
            
            // Same all-or-none type rule as for INSTANCEID.
            if (anyValuefilterTypePresent && anyValuefilterTypeMissing)
            {
                raiseAbapException(methodName + ": some valuefilter types present, others not", "ILLEGAL_ARGUMENTS");
            }
            
            // When false, types are filled in from the class definition before any matching takes
            // place.
            areValuefilterTypesPresent = anyValuefilterTypePresent;
        }                                                
        
        // QUERYPARAM - multiple query parameters
        
		table = importList.getTable("QUERYPARAM");
		// Second pass over QUERYPARAM: every row name is validated and mapped to its field.
		size = table.getNumRows();
        if (size > 0)
        {
            for (i = 0; i < size; i++) // Iterate over all list entries (rows)
            {
                table.setRow(i);

                String paramName = table.getString("NAME");
                // Unlike the first pass, an empty NAME here aborts the request.
                forceValidString(paramName);
                
                String paramValue = table.getString("VALUE");

                if (debugMode)
                {
                    LocationLogger.debug(logger,"paramName",paramName);
                    LocationLogger.debug(logger,"paramValue",paramValue);
                }

                if (paramName.equals("AssocClass"))
                {
                    assocClass = paramValue;
                    if (debugMode)
                    {
                        LocationLogger.debug(logger,"assocClass",assocClass);
                    }
                }
                else if (paramName.equals("ResultClass"))
                {
                    resultClass = paramValue;
                    if (debugMode)
                    {
                        LocationLogger.debug(logger,"resultClass",resultClass);
                    }
                }
                else if (paramName.equals("Role"))
                {
                    role = paramValue;
                    if (debugMode)
                    {
                        LocationLogger.debug(logger,"role",role);
                    }
                }
                else if (paramName.equals("ResultRole"))
                {
                    resultRole = paramValue;
                    if (debugMode)
                    {
                        LocationLogger.debug(logger,"resultRole",resultRole);
                    }
                }
                else if (paramName.equals("LocalOnly"))
                {
                    // Only the exact string "X" means true; "x", "TRUE" or an empty value all give
                    // FALSE, which overrides the operation's default because the field is no
                    // longer null.
                    if (paramValue != null && paramValue.equals("X"))
                    {
                        localOnly = Boolean.TRUE;
                    }
                    else
                    {
                        localOnly = Boolean.FALSE;
                    }
                    if (debugMode)
                    {
                        LocationLogger.debug(logger,"localOnly",localOnly);
                    }
                }
                else if (paramName.equals("IncludeQualifiers"))
                {
                    if (paramValue != null && paramValue.equals("X"))
                    {
                        includeQualifiers = Boolean.TRUE;
                    }
                    else
                    {
                        includeQualifiers = Boolean.FALSE;
                    }
                    if (debugMode)
                    {
                        LocationLogger.debug(logger,"includeQualifiers",includeQualifiers);
                    }
                }
                else if (paramName.equals("DeepInheritance"))
                {
                    if (paramValue != null && paramValue.equals("X"))
                    {
                        deepInheritance = Boolean.TRUE;
                    }
                    else
                    {
                        deepInheritance = Boolean.FALSE;
                    }
                    if (debugMode)
                    {
                        LocationLogger.debug(logger,"deepInheritance",deepInheritance);
                    }
                }
                else if (paramName.equals("ClassData"))
                {
                    if (paramValue != null && paramValue.equals("X"))
                    {
                        classDataRequest = Boolean.TRUE;
                    }
                    else
                    {
                        classDataRequest = Boolean.FALSE;
                    }
                    if (debugMode)
                    {
                        LocationLogger.debug(logger,"classDataRequest",classDataRequest);
                    }
                }
                else if (paramName.equals("NoSubclasses"))
                {
                    if (paramValue != null && paramValue.equals("X"))
                    {
                        // A repeated row overwrites the earlier one, as for every other query
                        // parameter.
                        noSubclassesRequest = true;
                    }
                    else
                    {
                        noSubclassesRequest = false;
                    }
                    if (debugMode)
                    {
                        LocationLogger.debug(logger,"noSubclassesRequest",noSubclassesRequest);
                    }
                }
                else if (paramName.equals("TraceLevel"))
                {
                    // Already handled at the start of this method.
                }
                else
                {
                    // Any name not handled above, including a misspelt one, aborts the request.
                    raiseAbapException(methodName + ": unknown QUERYPARAM name: " + paramName, "ILLEGAL_ARGUMENTS");
                }
            }
        }                                                
        
        // PropertyList - multiple properties
        
		table = importList.getTable("PROJECTION");
		// PROJECTION rows become the property list restricting which properties the server
		// returns.
		size = table.getNumRows();
        if (size > 0)
        {
            // Left null when the table is empty, which the client calls receive as their property
            // list argument.
            propertyList = new String[size];
            
            for (i = 0; i < size; i++) // Iterate over all list entries (rows)
            {
                table.setRow(i);
                String propertyName = table.getString("NAME");
                forceValidString(propertyName);
                propertyList[i] = propertyName;
                if (debugMode)
                {
                    LocationLogger.debug(logger,"propertyList["+i+"]: "+propertyList[i]);
                }
            }
        }                                                
        
        // PropertySet - multiple property value assignments
        
		table = importList.getTable("PROPERTYSET");
		size = table.getNumRows();
		// Local link from array key (as a string) to the list created for a PROPERTYSET array row;
		// ARRAYSET rows are matched against it below, and it exists even when PROPERTYSET is empty
		// so that every ARRAYSET row is then rejected.
		HashMap arraykey2arrayset = new HashMap();
		
        if (size > 0)
        {
            propertysetNames = new ArrayList();
            propertysetName2valueMap = new HashMap();
            propertysetName2typeMap = new HashMap();
            propertysetName2valueArrayMap = new HashMap();
            
            boolean anyPropertysetTypePresent = false;
            boolean anyPropertysetTypeMissing = false;
            
            for (i = 0; i < size; i++) // Iterate over all list entries (rows)
            {
                table.setRow(i);

                // First get the data that is required.
                String propertyName = table.getString("NAME");
                // The property name must be non-empty.
                forceValidString(propertyName);
                
                // Names are recorded before the row is classified, so the list holds scalar and
                // array properties alike.
                propertysetNames.add(propertyName);
                
                // ARRAYKEY decides whether this row carries a scalar VALUE or points to ARRAYSET
                // rows.
                int arrayKey = table.getInt("ARRAYKEY");

                if (debugMode)
                {
                    LocationLogger.debug(logger,"propertyName",propertyName);
                    LocationLogger.debug(logger,"arrayKey",arrayKey);
                }

                // INVALID_ARRAYKEY marks a scalar row; any other key marks an array whose elements
                // come from ARRAYSET.
                if (arrayKey == INVALID_ARRAYKEY)
                {
                    String propertyValue = table.getString("VALUE");
                    
                    if (debugMode)
                    {
                        LocationLogger.debug(logger,"propertyValue",propertyValue);
                    }
                                        
                    // The scalar value is stored as sent and may be empty.
                    propertysetName2valueMap.put(propertyName,propertyValue);
                }
                else
                {
                    // Starts empty; ARRAYSET rows with the same key append to this same list
                    // object, so the map entry sees them.
                    ArrayList arrayList = new ArrayList();
                    String arrayKeyAsString = Integer.toString(arrayKey);
                    if (debugMode)
                    {
                        LocationLogger.debug(logger,"arrayKeyAsString",arrayKeyAsString);
                    }
                    // Registered under the property name first so addProperties2instance and
                    // execSetProperty find the list.
                    propertysetName2valueArrayMap.put(propertyName,arrayList);
                    // Two PROPERTYSET rows may not share a key: rows "A" with key 1 and "B" with
                    // key 1 make the second row fail with ILLEGAL_ARGUMENTS.
                    if (arraykey2arrayset.get(arrayKeyAsString) != null)
                    {
                        raiseAbapException(methodName + ": ARRAYKEY already used: " + arrayKey, "ILLEGAL_ARGUMENTS");                        
                    }
                    else
                    {
                        // The key is registered only once, so later ARRAYSET rows reach exactly
                        // one list.
                        arraykey2arrayset.put(arrayKeyAsString,arrayList);
                    }
                }
                
                // CIMTYPE follows the same all-or-none rule as INSTANCEID and VALUEFILTER.
                String propertyType = table.getString("CIMTYPE");
                if (debugMode)
                {
                    LocationLogger.debug(logger,"propertyType",propertyType);
                }
                
                if (isValidString(propertyType))
                {
                    anyPropertysetTypePresent = true;
                    propertysetName2typeMap.put(propertyName,propertyType);
                }
                else
                {
                    anyPropertysetTypeMissing = true;
                }
            }

            // Mixed typed and untyped rows are refused because addProperties2instance either
            // trusts the types or rebuilds the whole map.
            if (anyPropertysetTypePresent && anyPropertysetTypeMissing)
            {
                raiseAbapException(methodName + ": some property types present, others not", "ILLEGAL_ARGUMENTS");
            }
            
            // When false, types are later taken from the class of the instance being written.
            arePropertysetTypesPresent = anyPropertysetTypePresent;
        }                                                

        // ARRAYSET - multiple array value assignments

		table = importList.getTable("ARRAYSET");
		// ARRAYSET is read after PROPERTYSET so every key it names is already registered in
		// arraykey2arrayset.
		size = table.getNumRows();
        if (size > 0)
        {
            for (i = 0; i < size; i++) // Iterate over all list entries (rows)
            {
                table.setRow(i);

                // First get the data that is required.
                int arrayKey = table.getInt("ARRAYKEY");
                // Keys are compared as strings because the local map is keyed by strings.
                String arrayKeyAsString = Integer.toString(arrayKey);
                String value = table.getString("VALUE");

                if (debugMode)
                {
                    LocationLogger.debug(logger,"arrayKey",arrayKey);
                    LocationLogger.debug(logger,"arrayKeyAsString",arrayKeyAsString);
                    LocationLogger.debug(logger,"value",value);
                }
                
                // Values are appended in row order: a PROPERTYSET row "Names" with key 2 and
                // ARRAYSET rows (2,"a") and (2,"b") give Names = [a, b]; an array property with no
                // ARRAYSET rows keeps an empty list.
                ArrayList arrayList = (ArrayList)arraykey2arrayset.get(arrayKeyAsString);
                
                if (arrayList != null)
                {
                    arrayList.add(value);
                }
                else
                {
                    // A key with no matching PROPERTYSET array row aborts the request.
                    raiseAbapException(methodName + ": bad ARRAYKEY value in ARRAYSET table: " + arrayKey, "ILLEGAL_ARGUMENTS");                    
                }
            }
        }                                                        
    }
    
    //////////
    // initClient
    void initClient() throws JCO.J2EEAbapException
    {
        // Builds the client from the connection fields set by prepare; it must run after prepare
        // and before execute.
        final String methodName = "AbapSLDRequestHandler.initClient()";
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }
        
        // Create SLD client
        try
        {
            if (debugMode)
            {
                LocationLogger.debug(logger,"host", host);
                LocationLogger.debug(logger,"port", port);
                LocationLogger.debug(logger,"user", user);
            }

            CIMClientHandle cCHandle = ClientFactory.newInstance().createClient(
                                        useHttps ? ClientFactory.newSAPHttpsURL(host, port) 
                                                 : ClientFactory.newSAPHttpURL(host, port), 
                                                 user, password);
            // Assigned only on success, so finish sees null after a failed creation.
            client = new CIMClient(cCHandle);
        }
        catch (CIMClientException e)
        {
            // Host, port and user appear in the message; the password does not.
            raiseAbapException(methodName + ": failed to initialize HttpRequestSender (host/port/user) : ("+host+"/"+port+"/"+user+")", "SLD_CLIENT_EXCEPTION", e);
        }
    }

    //////////
    // execute
    void execute() throws JCO.J2EEAbapException
    {
        // Dispatches on the exact, case-sensitive OPERATION string.
        final String methodName = "AbapSLDRequestHandler.execute()";
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
            LocationLogger.debug(logger,"operation",operation);
        }
        
        if (operation == null)
        {
            raiseAbapException(methodName + ": no operation specified", "ILLEGAL_ARGUMENTS");
        }
            
        // Each branch reads only the fields its operation needs; fields set by prepare but unused
        // by the chosen operation are ignored.
        if (operation.equals("AssociatorNames"))
        {
            execAssociatorNames();
        }
        else if (operation.equals("Associators"))
        {
            execAssociators();
        }
        else if (operation.equals("CreateInstance"))
        {
            execCreateInstance();
        }
        else if (operation.equals("DeleteAllInstances"))
        {
            execDeleteAllInstances();
        }
        else if (operation.equals("DeleteInstance"))
        {
            execDeleteInstance();
        }
        else if (operation.equals("EnumerateInstanceNames"))
        {
            execEnumerateInstanceNames();
        }
        else if (operation.equals("EnumerateInstances"))
        {
            execEnumerateInstances();
        }
        else if (operation.equals("GetInstance"))
        {
            execGetInstance();
        }
        else if (operation.equals("GetProperty"))
        {
            execGetProperty();
        }
        else if (operation.equals("ModifyInstance"))
        {
            execModifyInstance();
        }
        else if (operation.equals("ReferenceNames"))
        {
            execReferenceNames();
        }
        else if (operation.equals("References"))
        {
            execReferences();
        }
        else if (operation.equals("SetProperty"))
        {
            execSetProperty();
        }
        else if (operation.equals("GetClass"))
        {
            execGetClass();
        }
        else if (operation.equals("GetObjectServer"))
        {
            execGetObjectServer();
        }
        else if (operation.equals("Ping"))
        {
            execPing();
        }
        else
        {
            // Any other operation name aborts with ILLEGAL_ARGUMENTS.
            raiseAbapException(methodName + ": unknown operation request: " + operation, "ILLEGAL_ARGUMENTS");
        }
    }
        
    //////////
    // finish
    void finish() throws JCO.J2EEAbapException
    {
        // Called from the finally block of processRequest, so it runs after successful and failed
        // operations alike.
        final String methodName = "AbapSLDRequestHandler.finish()";
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }

        // client is null only when initClient did not complete.
        if (client != null)
        {
            client.disconnect();
        }
    }

    //////////
    // execAssociatorNames
    void execAssociatorNames() throws JCO.J2EEAbapException
    {
        final String methodName = "AbapSLDRequestHandler.execAssociatorNames()";
        // Stays null only on an error path, and every error path throws, so the length read below
        // sees a result.
        CIMObjectpath[] instancepathes = null;
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }
        
        // When INSTANCENAME is empty the name is built from CLASSNAMES and INSTANCEID, and that
        // built name replaces the field.
        if (!isValidString(instancename))
        {
            setInstancenameFromInstanceID();
        }
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"instancename",instancename);
            LocationLogger.debug(logger,"assocClass"  ,assocClass);
            LocationLogger.debug(logger,"resultClass" ,resultClass);
            LocationLogger.debug(logger,"role"        ,role);
            LocationLogger.debug(logger,"resultRole"  ,resultRole);
        }
        
        try
        {
            // The association filters are passed as sent; any of them may be null when the query
            // parameter was not given.
            instancepathes = client.associatorNames(instancename, assocClass, resultClass,
                                                 role, resultRole);
        }
        catch (LcrException e)
        {
            // The status code from the server chooses the ABAP exception key; the status name
            // becomes the message text.
            int aStatusCode = e.getStatusCode();
            String anAbapExcpCode = null;
            // The status name may be null, so a fixed text is substituted below.
            String aMsgText = e.getStatusName();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in LcrException ***";
            }
            
            // Codes 1 and 7 map to SLD_SERVER_EXCEPTION, 2 to SECURITY_EXCEPTION, 3 and 4 to
            // ILLEGAL_ARGUMENTS; the same shape recurs in every exec method with
            // operation-specific additions.
            switch(aStatusCode)
            {
                case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 7  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                // Any other code also becomes SLD_SERVER_EXCEPTION, but the message is marked so
                // the unexpected code can be noticed.
                default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                    aMsgText = aMsgText + unexpectedRetcode; 
            }
            
            // raiseAbapException throws on every path, so code after the catch blocks runs only
            // after a successful call.
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
        catch (CIMClientException e)
        {
            // Client-side failures, as opposed to server status codes, all map to a single key.
            String anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
            String aMsgText = e.getMessage();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in CIMClientException ***";
            }
            
            // The exception is handed over as cause so it can be logged in debug mode.
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
                    
        // With an empty result no NAMEKEYMAP rows are written at all.
        int length = instancepathes.length;
        
        // Export tables are touched only when there is at least one result.
        if (length > 0)
        {
            // The wrapper collects rows that are handed to the export list at the end of the
            // branch.
            NamekeymapTable namekeymapTable = new NamekeymapTable(exportList,"NAMEKEYMAP");
            for (int instancepathIndex = 0; instancepathIndex < length;++instancepathIndex)
            {
                // Full instance paths are exported here, whereas the enumerate operations export
                // instance names.
                CIMInstancepath currentInstancepath = instancepathes[instancepathIndex].getInstancepath();
                String currInstpathAsString = currentInstancepath.toString();
                if (debugMode)
                {
                    LocationLogger.debug(logger,"instancepathIndex",instancepathIndex);
                    LocationLogger.debug(logger,"currInstpathAsString",currInstpathAsString);
                }
                // Row index equals the position in the server result; type "I" marks an instance
                // entry, in contrast to "C" for classes and "-" for the object server.
                namekeymapTable.append(instancepathIndex,"I",currInstpathAsString);
            }
            // The filled table replaces the export parameter of the same name.
            exportList.setValue(namekeymapTable.getTable(),"NAMEKEYMAP");
        }
    }
        
    //////////
    // execAssociators
    void execAssociators() throws JCO.J2EEAbapException
    {
        final String methodName = "AbapSLDRequestHandler.execAssociators()";
        // Stays null only on error paths, all of which throw before the result is read.
        CIMValueObjectWithPath[] instancesWithPathes = null;
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }
        
        if (!isValidString(instancename))
        {
            setInstancenameFromInstanceID();
        }

        // IncludeQualifiers defaults to false when it was not sent.
        boolean includeQualifiers2use;
        if (includeQualifiers == null)
        {
            includeQualifiers2use = false;
        }
        else
        {
            includeQualifiers2use = includeQualifiers.booleanValue();
        }
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"instancename",instancename);
            LocationLogger.debug(logger,"assocClass"  ,assocClass);
            LocationLogger.debug(logger,"resultClass" ,resultClass);
            LocationLogger.debug(logger,"role"        ,role);
            LocationLogger.debug(logger,"resultRole"  ,resultRole);
            LocationLogger.debug(logger,"includeQualifiers2use"  ,includeQualifiers2use);
        }
        
        try
        {
            // The projection list limits the returned properties; when PROJECTION was empty the
            // null list is passed.
            instancesWithPathes = client.associators(instancename, assocClass, resultClass,
                                                 role, resultRole, includeQualifiers2use, false,
                                                 propertyList);
        }
        catch (LcrException e)
        {
            int aStatusCode = e.getStatusCode();
            String anAbapExcpCode = null;
            String aMsgText = e.getStatusName();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in LcrException ***";
            }
            
            switch(aStatusCode)
            {
                case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 7  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                    aMsgText = aMsgText + unexpectedRetcode; 
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
        catch (CIMClientException e)
        {
            String anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
            String aMsgText = e.getMessage();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in CIMClientException ***";
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
                    
        // An empty result leaves all export tables untouched.
        int length = instancesWithPathes.length;
        
        if (length > 0)
        {
            // The five tables are linked by the instance index and by array keys from
            // getNextUnusedArrayKey.
            NamekeymapTable namekeymapTable = new NamekeymapTable(exportList,"NAMEKEYMAP");
            InstqualifiersTable instqualifiersTable = new InstqualifiersTable(exportList,"INSTQUALIFIERS");
            PropinstqualTable propinstqualTable = new PropinstqualTable(exportList,"PROPINSTQUAL");
            PropertyvaluesTable propertyvaluesTable = new PropertyvaluesTable(exportList,"PROPERTYVALUES");
            ArrayvaluemapTable arrayvaluemapTable = new ArrayvaluemapTable(exportList,"ARRAYVALUEMAP");
            // The index is the position in the server result and becomes the object key of every
            // row written for that instance.
            for (int instanceIndex = 0; instanceIndex < length; ++instanceIndex)
            {
                // The instance itself supplies qualifiers and properties, while the path string
                // identifies it in NAMEKEYMAP.
                CIMInstance anInstance = instancesWithPathes[instanceIndex].getInstance();
                CIMInstancepath anInstancePath = instancesWithPathes[instanceIndex].getInstancepath();
                String anInstancePathAsString = anInstancePath.toString();
                if (debugMode)
                {
                    LocationLogger.debug(logger,"instanceIndex",instanceIndex);
                    LocationLogger.debug(logger,"anInstancePathAsString",anInstancePathAsString);
                    LocationLogger.debug(logger,"anInstance",anInstance);
                }
                // Writes one NAMEKEYMAP row plus qualifier, value and array rows, all keyed by
                // instanceIndex.
                instance2tables(anInstance,instanceIndex,anInstancePathAsString,namekeymapTable,instqualifiersTable,propinstqualTable,propertyvaluesTable,arrayvaluemapTable);
            }
            // All five tables are set after the loop, so the export list changes only once every
            // instance has been converted.
            exportList.setValue(namekeymapTable.getTable(),"NAMEKEYMAP");
            exportList.setValue(instqualifiersTable.getTable(),"INSTQUALIFIERS");
            exportList.setValue(propinstqualTable.getTable(),"PROPINSTQUAL");
            exportList.setValue(propertyvaluesTable.getTable(),"PROPERTYVALUES");
            exportList.setValue(arrayvaluemapTable.getTable(),"ARRAYVALUEMAP");
        }
    }
    
    //////////
    // execCreateInstance
    void execCreateInstance() throws JCO.J2EEAbapException
    {
        final String methodName = "AbapSLDRequestHandler.execCreateInstance()";
        String instancenameResultAsString = null;
        
        // Only the first CLASSNAMES entry is used; further entries are ignored by this operation.
        String tmpClassname = getFirstClassname();
        // Without CLASSNAMES rows there is no class to instantiate.
        if (tmpClassname == null)
        {
            raiseAbapException(methodName + ": no classname available", "ILLEGAL_ARGUMENTS");
        }
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"tmpClassname",tmpClassname);
        }
        
        // Starts as an empty instance of that class; the PROPERTYSET rows supply all property
        // values.
        CIMInstance instance2create = CIMFactory.instance(tmpClassname);
        
        // Property types come from the PROPERTYSET rows or, when none were sent, from the class
        // definition fetched from the server.
        addProperties2instance(instance2create);
        
        try
        {
            // The server returns the name of the new instance, which becomes the only result row.
            CIMInstancename instancenameResult = client.createInstance(instance2create);
            instancenameResultAsString = instancenameResult.toString();
        }
        catch (LcrException e)
        {
            int aStatusCode = e.getStatusCode();
            String anAbapExcpCode = null;
            String aMsgText = e.getStatusName();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in LcrException ***";
            }

            switch(aStatusCode)
            {
                case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                // Creation adds code 5 as NO_SUCH_CLASS to the common mapping.
                case 5  : anAbapExcpCode =  "NO_SUCH_CLASS"      ; break; 
                case 7  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                // Code 11 maps to INSTANCE_EXISTS for a creation that collides with an existing
                // instance.
                case 11 : anAbapExcpCode =  "INSTANCE_EXISTS"    ; break; 
                default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                    aMsgText = aMsgText + unexpectedRetcode; 
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
        catch (CIMClientException e)
        {
            String anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
            String aMsgText = e.getMessage();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in CIMClientException ***";
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }

        // Exactly one NAMEKEYMAP row, index 0, carrying the name returned by the server.
        NamekeymapTable namekeymapTable = new NamekeymapTable(exportList,"NAMEKEYMAP");
        // Reached only after a successful create, because every failure above throws.
        namekeymapTable.append(0,"I",instancenameResultAsString);
        exportList.setValue(namekeymapTable.getTable(),"NAMEKEYMAP");
    }
    
    //////////
    // execDeleteAllInstances
    void execDeleteAllInstances() throws JCO.J2EEAbapException
    {
        final String methodName = "AbapSLDRequestHandler.execDeleteAllInstances()";
        int length;
        CIMInstancename[] instancenames = null;
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }
                
        // Deletes instances of the first CLASSNAMES entry only.
        String classname = getFirstClassname();
        if (classname == null)
        {
            raiseAbapException(methodName + ": classname is undefined", "ILLEGAL_ARGUMENTS");
        }
    
        if (debugMode)
        {
            LocationLogger.debug(logger,"classname",classname);
        }
        
        // Value filters apply here too, so only instances matching every filter condition in the
        // collection are deleted, and NoSubclasses narrows the set further.
        instancenames = enumerateInstancenamesApplyFiltering(classname);
        
        // An empty result deletes nothing and raises nothing.
        length = instancenames.length;
        if (length > 0)
        {
            // Deletion continues after a failure; this flag and the variables below remember that
            // something failed.
            boolean errorOccured = false;
            // Placeholders only: errorOccured is set solely inside a catch that also assigns both
            // values, so they are never reported as they stand.
            String anAbapExcpCode = "";                 
            String aMsgText = "--- initial message text ---";
            Exception theLastExcp = null;
            
            // Each name is attempted in order even after an earlier deletion failed.
            for (int instancenameIndex = 0; instancenameIndex < length;++instancenameIndex)
            {
                CIMInstancename theInstancename = instancenames[instancenameIndex];
                if (debugMode)
                {
                    String instancenameAsString = theInstancename.toString();
                    LocationLogger.debug(logger,"instancenameIndex",instancenameIndex);
                    LocationLogger.debug(logger,"instancenameAsString",instancenameAsString);
                }
                
                // Failures are recorded, not raised, so the remaining instances are still
                // processed.
                try
                {
                    client.deleteInstance(theInstancename);
                }
                catch (LcrException e)
                {
                    // Only the last failure's key and text survive; earlier failures appear only
                    // in the error log.
                    errorOccured = true;
                    int aStatusCode = e.getStatusCode();
                    aMsgText = e.getStatusName();

                    if (aMsgText == null)
                    {
                        aMsgText = "*** No message string contained in LcrException ***";
                    }
                    
                    switch(aStatusCode)
                    {
                        case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                        case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                        case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                        case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                        case 7  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                        default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                            aMsgText = aMsgText + unexpectedRetcode; 
                    }
                    
                    // Kept as cause for the single exception raised after the loop.
                    theLastExcp = e;
                    // Logged regardless of debug mode, since only the last failure reaches the
                    // caller.
                    LocationLogger.error(logger,"Caught an LcrException during instance delete.", e);
                    // Do not raise the exception as we continue to process all of the candidates.
                }
                catch (CIMClientException e)
                {
                    errorOccured = true;
                    anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
                    aMsgText = e.getMessage();
        
                    if (aMsgText == null)
                    {
                        aMsgText = "*** No message string contained in CIMClientException ***";
                    }
                    
                    theLastExcp = e;
                    LocationLogger.error(logger,"Caught a CIMClientException during instance delete.", e);
                    // Do not raise the exception as we continue to process all of the candidates.
                }
            }
            
            // With three candidates where the first and third fail, the second is deleted and the
            // caller sees the third failure's key and text.
            if (errorOccured)
            {
                // Raised after all attempts, so successful deletions are not rolled back.
                raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, theLastExcp);
            }
        }
    }
    
    //////////
    // execDeleteInstance
    void execDeleteInstance() throws JCO.J2EEAbapException
    {
        final String methodName = "AbapSLDRequestHandler.execDeleteInstance()";
                
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }
        
        // The instance to delete is either given directly or built from CLASSNAMES plus
        // INSTANCEID.
        if (!isValidString(instancename))
        {
            setInstancenameFromInstanceID();
        }
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"instancename",instancename);
        }

        try
        {
            // Success produces no export rows; only an exception signals failure.
            client.deleteInstance(instancename);
        }
        catch (LcrException e)
        {
            int aStatusCode = e.getStatusCode();
            String anAbapExcpCode = null;
            String aMsgText = e.getStatusName();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in LcrException ***";
            }
            
            switch(aStatusCode)
            {
                case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 5  : anAbapExcpCode =  "NO_SUCH_CLASS"      ; break; 
                // Deletion adds code 5 as NO_SUCH_CLASS and code 6 as NO_SUCH_INSTANCE to the
                // common mapping.
                case 6  : anAbapExcpCode =  "NO_SUCH_INSTANCE"   ; break; 
                case 7  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                    aMsgText = aMsgText + unexpectedRetcode; 
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
        catch (CIMClientException e)
        {
            String anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
            String aMsgText = e.getMessage();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in CIMClientException ***";
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
    }

 //////////
    // execEnumerateInstanceNames
    void execEnumerateInstanceNames() throws JCO.J2EEAbapException
    {
        final String methodName = "AbapSLDRequestHandler.execEnumerateInstanceNames()";
        int length;
        CIMInstancename[] instancenames = null;
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }
                
        // Works on the first CLASSNAMES entry only.
        String classname = getFirstClassname();
        if (classname == null)
        {
            raiseAbapException(methodName + ": classname is undefined", "ILLEGAL_ARGUMENTS");
        }
    
        if (debugMode)
        {
            LocationLogger.debug(logger,"classname",classname);
        }

        // With value filters, full instances are fetched and only names of matching ones come
        // back; without filters only names are requested.
        instancenames = enumerateInstancenamesApplyFiltering(classname);
        
        length = instancenames.length;
        if (length > 0)
        {
            // Row indexes count positions in the filtered result, so they have no gaps.
            NamekeymapTable namekeymapTable = new NamekeymapTable(exportList,"NAMEKEYMAP");
            for (int instancenameIndex = 0; instancenameIndex < length;++instancenameIndex)
            {
                CIMInstancename theInstancename = instancenames[instancenameIndex];
                String instancenameAsString = theInstancename.toString();
                if (debugMode)
                {
                    LocationLogger.debug(logger,"instancenameIndex",instancenameIndex);
                    LocationLogger.debug(logger,"theInstancename",theInstancename);
                    LocationLogger.debug(logger,"instancenameAsString",instancenameAsString);
                }
                // Each row carries the instance name string with type "I".
                namekeymapTable.append(instancenameIndex,"I",instancenameAsString);
            }
            exportList.setValue(namekeymapTable.getTable(),"NAMEKEYMAP");
        }
    }
    
    //////////
    // execEnumerateInstances
    void execEnumerateInstances() throws JCO.J2EEAbapException
    {
        final String methodName = "AbapSLDRequestHandler.execEnumerateInstances()";
        int length;
        CIMValueNamedInstance[] instancesWithNames = null;
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }
                
        String classname = getFirstClassname();
        if (classname == null)
        {
            raiseAbapException(methodName + ": classname is undefined", "ILLEGAL_ARGUMENTS");
        }
        
        // Defaults when the query parameter was not sent: localOnly false.
        boolean localOnly2use;
        if (localOnly == null)
        {
            localOnly2use = false;
        }
        else
        {
            localOnly2use = localOnly.booleanValue();
        }

        // deepInheritance defaults to true here, unlike the other flags.
        boolean deepInheritance2use;
        if (deepInheritance == null)
        {
            deepInheritance2use = true;
        }
        else
        {
            deepInheritance2use = deepInheritance.booleanValue();
        }

        // includeQualifiers defaults to false.
        boolean includeQualifiers2use;
        if (includeQualifiers == null)
        {
            includeQualifiers2use = false;
        }
        else
        {
            includeQualifiers2use = includeQualifiers.booleanValue();
        }
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"classname",classname);
            LocationLogger.debug(logger,"localOnly2use"  ,localOnly2use);
            LocationLogger.debug(logger,"deepInheritance2use"  ,deepInheritance2use);
            LocationLogger.debug(logger,"includeQualifiers2use"  ,includeQualifiers2use);
        }

        try
        {
            // NoSubclasses selects a variant that takes no deepInheritance argument, so
            // deepInheritance2use is ignored in that branch.
            if (noSubclassesRequest)
            {
                // Filtering happens below on the client side; the server returns every instance of
                // the class.
                instancesWithNames = client.enumerateInstancesNoSubclasses(classname, localOnly2use, 
                                                      includeQualifiers2use, false, propertyList);
            }
            else
            {
                // The projection list is passed as sent and may be null.
                instancesWithNames = client.enumerateInstances(classname, localOnly2use, deepInheritance2use, 
                                                      includeQualifiers2use, false, propertyList);
            }
        }
        catch (LcrException e)
        {
            int aStatusCode = e.getStatusCode();
            String anAbapExcpCode = null;
            String aMsgText = e.getStatusName();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in LcrException ***";
            }
            
            switch(aStatusCode)
            {
                case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 5  : anAbapExcpCode =  "NO_SUCH_CLASS"      ; break; 
                case 7  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                    aMsgText = aMsgText + unexpectedRetcode; 
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
        catch (CIMClientException e)
        {
            String anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
            String aMsgText = e.getMessage();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in CIMClientException ***";
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }

        // Filter types are completed after the fetch but before the first match call; the class is
        // fetched only when filters exist and none of them carried a type.
        completeValuefilterTypeInfo(classname);
        
        // Nothing is exported when the server returned no instances.
        length = instancesWithNames.length;
        if (length > 0)
        {
            NamekeymapTable namekeymapTable = new NamekeymapTable(exportList,"NAMEKEYMAP");
            InstqualifiersTable instqualifiersTable = new InstqualifiersTable(exportList,"INSTQUALIFIERS");
            PropinstqualTable propinstqualTable = new PropinstqualTable(exportList,"PROPINSTQUAL");
            PropertyvaluesTable propertyvaluesTable = new PropertyvaluesTable(exportList,"PROPERTYVALUES");
            ArrayvaluemapTable arrayvaluemapTable = new ArrayvaluemapTable(exportList,"ARRAYVALUEMAP");
            // The index is the position in the server result, not in the filtered output: with
            // three instances where the second is rejected, rows use keys 0 and 2.
            for (int instanceIndex = 0; instanceIndex < length; ++instanceIndex)
            {
                // Extract data from the result objects.
                CIMInstance anInstance = instancesWithNames[instanceIndex].getInstance();
                // The instance name, not a path, identifies the entry in NAMEKEYMAP here.
                CIMInstancename anInstname = instancesWithNames[instanceIndex].getInstancename();
                String anInstnameAsString = anInstname.toString();
                if (debugMode)
                {
                    LocationLogger.debug(logger,"instanceIndex",instanceIndex);
                    LocationLogger.debug(logger,"anInstnameAsString",anInstnameAsString);
                }
                // Without a value filter collection there is nothing to filter, so take all instances.
                if (valueFilterCollection == null || valueFilterCollection.match(anInstance)) // apply filtering
                {
                    // Only matching instances are written; rejected ones leave no rows in any
                    // table.
                    instance2tables(anInstance,instanceIndex,anInstnameAsString,namekeymapTable,instqualifiersTable,propinstqualTable,propertyvaluesTable,arrayvaluemapTable);
                }
            }
            // Tables are set even when every instance was filtered out, so the caller then
            // receives empty tables.
            exportList.setValue(namekeymapTable.getTable(),"NAMEKEYMAP");
            exportList.setValue(instqualifiersTable.getTable(),"INSTQUALIFIERS");
            exportList.setValue(propinstqualTable.getTable(),"PROPINSTQUAL");
            exportList.setValue(propertyvaluesTable.getTable(),"PROPERTYVALUES");
            exportList.setValue(arrayvaluemapTable.getTable(),"ARRAYVALUEMAP");
        }
    }
    
    //////////
    // execGetClass
    void execGetClass() throws JCO.J2EEAbapException
    {
        final String methodName = "AbapSLDRequestHandler.execGetClass()";
        CIMClass theClass = null;
        int numberOfClassnames = 0; 
   
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }

        // The assignment inside the condition records the count; at least one class name is
        // required.
        if (classnameArray == null || (numberOfClassnames = classnameArray.length) == 0)
        {
            raiseAbapException(methodName + ": no classnames available", "ILLEGAL_ARGUMENTS");
        }

        // The tables are shared across all requested classes and told apart by the class index.
        NamekeymapTable namekeymapTable = new NamekeymapTable(exportList,"NAMEKEYMAP");
        ClassqualifiersTable classqualifiersTable = new ClassqualifiersTable(exportList,"CLASSQUALIFIERS");
        PropertylistTable propertylistTable = new PropertylistTable(exportList,"PROPERTYLIST");
        PropclassqualTable propclassqualTable = new PropclassqualTable(exportList,"PROPCLASSQUAL");
        PropertyvaluesTable propertyvaluesTable = new PropertyvaluesTable(exportList,"PROPERTYVALUES");
        ArrayvaluemapTable arrayvaluemapTable = new ArrayvaluemapTable(exportList,"ARRAYVALUEMAP");
        
        // Classes are fetched one by one in CLASSNAMES order; the first failure aborts the whole
        // request.
        for (int classIndex = 0; classIndex < numberOfClassnames; classIndex++)
        {
            String thisClassname = classnameArray[classIndex];
            if (debugMode)
            {
                LocationLogger.debug(logger,"classIndex",classIndex);
                LocationLogger.debug(logger,"thisClassname",thisClassname);
            }
        
            try
            {
                // The same flag combination is used wherever a class is fetched for its full
                // definition in this class.
                theClass = client.getCIMClass( thisClassname, false, 
                                             true, false, null );
            }
            catch (LcrException e)
            {
                int aStatusCode = e.getStatusCode();
                String anAbapExcpCode = null;
                String aMsgText = e.getStatusName();

                if (aMsgText == null)
                {
                    aMsgText = "*** No message string contained in LcrException ***";
                }
                
                switch(aStatusCode)
                {
                    case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                    case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                    case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                    case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                    // Class lookups map code 6 to NO_SUCH_CLASS, whereas instance operations map
                    // code 5 to it.
                    case 6  : anAbapExcpCode =  "NO_SUCH_CLASS"      ; break; 
                    default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                        aMsgText = aMsgText + unexpectedRetcode; 
                }
                
                // Throws, so the class2tables call below runs only with a fetched class.
                raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
            }
            catch (CIMClientException e)
            {
                String anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
                String aMsgText = e.getMessage();

                if (aMsgText == null)
                {
                    aMsgText = "*** No message string contained in CIMClientException ***";
                }
                
                raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
            }
    
            // Adds the class's NAMEKEYMAP row with type "C" plus qualifier, property list and
            // value rows keyed by classIndex.
            class2tables(theClass, classIndex, thisClassname, namekeymapTable,propertylistTable,classqualifiersTable,propclassqualTable,propertyvaluesTable,arrayvaluemapTable);
        }
        
        // Pass the filled tables to the export parameters.
        exportList.setValue(namekeymapTable.getTable(),"NAMEKEYMAP");
        // Set only after every class has been converted.
        exportList.setValue(classqualifiersTable.getTable(),"CLASSQUALIFIERS");
        exportList.setValue(propertylistTable.getTable(),"PROPERTYLIST");
        exportList.setValue(propclassqualTable.getTable(),"PROPCLASSQUAL");
        exportList.setValue(propertyvaluesTable.getTable(),"PROPERTYVALUES");
        exportList.setValue(arrayvaluemapTable.getTable(),"ARRAYVALUEMAP");
    }
    
    //////////
    // execGetInstance
    void execGetInstance() throws JCO.J2EEAbapException
    {
        final String methodName = "AbapSLDRequestHandler.execGetInstance()";
        CIMClass theClass = null;
        // The instance uses object key 0 and the optional class data key 1, so both can share
        // NAMEKEYMAP, PROPERTYVALUES and ARRAYVALUEMAP without clashing.
        int instanceIndex = 0;
        // Keeps the class rows apart from the instance rows in the shared tables.
        int classIndex = 1;
        CIMInstance instance = null;
        String classnameForCDRQ = null;
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }
        
        if (!isValidString(instancename))
        {
            setInstancenameFromInstanceID();
        }
        
        boolean localOnly2use;
        if (localOnly == null)
        {
            localOnly2use = false;
        }
        else
        {
            localOnly2use = localOnly.booleanValue();
        }
        
        boolean includeQualifiers2use;
        if (includeQualifiers == null)
        {
            includeQualifiers2use = false;
        }
        else
        {
            includeQualifiers2use = includeQualifiers.booleanValue();
        }

        if (debugMode)
        {
            LocationLogger.debug(logger,"instancename",instancename);
            LocationLogger.debug(logger,"localOnly2use"  ,localOnly2use);
            LocationLogger.debug(logger,"includeQualifiers2use"  ,includeQualifiers2use);
        }

        // Class data is added only when ClassData was sent as "X".
        if (classDataRequest != null && classDataRequest.booleanValue())
        {
            // The class name is the text before the first dot, e.g. "Cls.Key=1" gives "Cls".
            classnameForCDRQ = getClassnameFromInstancename(instancename);
            // An instance name without a dot, or starting with one, yields no class name and
            // aborts the request.
            if (classnameForCDRQ == null)
            {
                raiseAbapException(methodName + ": failed to extract classname from instancename: "+instancename, "ILLEGAL_ARGUMENTS");
            }
            if (debugMode)
            {
                LocationLogger.debug(logger,"classnameForCDRQ",classnameForCDRQ);
            }
        }
    
        try
        {
            // The constant false is passed in the same position as in the other instance calls of
            // this class.
            instance = client.getInstance(instancename,
                                        localOnly2use,
                                        includeQualifiers2use,
                                        false,
                                        propertyList);
            if (debugMode)
            {
                LocationLogger.debug(logger,"instance",instance);
            }
        }
        catch (LcrException e)
        {
            int aStatusCode = e.getStatusCode();
            String anAbapExcpCode = null;
            String aMsgText = e.getStatusName();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in LcrException ***";
            }
            
            switch(aStatusCode)
            {
                case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 5  : anAbapExcpCode =  "NO_SUCH_CLASS"      ; break; 
                case 6  : anAbapExcpCode =  "NO_SUCH_INSTANCE"   ; break; 
                default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                    aMsgText = aMsgText + unexpectedRetcode; 
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
        catch (CIMClientException e)
        {
            String anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
            String aMsgText = e.getMessage();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in CIMClientException ***";
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
    
        // The class is fetched only after the instance was read successfully.
        if (classnameForCDRQ != null)
        {
            try
            {            
                // Uses the same flags as execGetClass, so the added class data has the same shape
                // as a GetClass result.
                theClass = client.getCIMClass( classnameForCDRQ, false, 
                                                             true, false, null );
                if (debugMode)
                {
                    LocationLogger.debug(logger,"theClass",theClass);
                }
            }
            catch (LcrException e)
            {
                int aStatusCode = e.getStatusCode();
                String anAbapExcpCode = null;
                String aMsgText = e.getStatusName();

                if (aMsgText == null)
                {
                    aMsgText = "*** No message string contained in LcrException ***";
                }
                
                switch(aStatusCode)
                {
                    case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                    case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                    case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                    case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                    // Class fetches map code 6 to NO_SUCH_CLASS, as in execGetClass.
                    case 6  : anAbapExcpCode =  "NO_SUCH_CLASS"      ; break; 
                    default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                        aMsgText = aMsgText + unexpectedRetcode; 
                }
                
                raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
            }
            catch (CIMClientException e)
            {
                String anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
                String aMsgText = e.getMessage();

                if (aMsgText == null)
                {
                    aMsgText = "*** No message string contained in CIMClientException ***";
                }
                
                raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
            }
        }
        
        // Instance tables are created unconditionally because exactly one instance is exported.
        NamekeymapTable namekeymapTable = new NamekeymapTable(exportList,"NAMEKEYMAP");
        InstqualifiersTable instqualifiersTable = new InstqualifiersTable(exportList,"INSTQUALIFIERS");
        PropinstqualTable propinstqualTable = new PropinstqualTable(exportList,"PROPINSTQUAL");
        PropertyvaluesTable propertyvaluesTable = new PropertyvaluesTable(exportList,"PROPERTYVALUES");
        ArrayvaluemapTable arrayvaluemapTable = new ArrayvaluemapTable(exportList,"ARRAYVALUEMAP");

        // The keymap string is the instance name as sent or as built from INSTANCEID, not a path
        // returned by the server.
        instance2tables(instance,instanceIndex,instancename,namekeymapTable,instqualifiersTable,propinstqualTable,propertyvaluesTable,arrayvaluemapTable);

        // PROPERTYLIST rows exist only for the class, since instance2tables passes the null
        // property list table.
        if (classnameForCDRQ != null) // Enhance the result with the corresponding class information
        {
            PropertylistTable propertylistTable = new PropertylistTable(exportList,"PROPERTYLIST");
            ClassqualifiersTable classqualifiersTable = new ClassqualifiersTable(exportList,"CLASSQUALIFIERS");
            PropclassqualTable propclassqualTable = new PropclassqualTable(exportList,"PROPCLASSQUAL");
            // The class rows reuse the instance's NAMEKEYMAP, PROPERTYVALUES and ARRAYVALUEMAP
            // tables; the array key counter keeps array rows of both objects distinct.
            class2tables(theClass, classIndex, classnameForCDRQ, namekeymapTable,propertylistTable,classqualifiersTable,propclassqualTable,propertyvaluesTable,arrayvaluemapTable);
            exportList.setValue(propertylistTable.getTable(),"PROPERTYLIST");
            exportList.setValue(classqualifiersTable.getTable(),"CLASSQUALIFIERS");
            exportList.setValue(propclassqualTable.getTable(),"PROPCLASSQUAL");
        }
        
        // Pass the filled tables to the export parameters.
        exportList.setValue(namekeymapTable.getTable(),"NAMEKEYMAP");
        // Instance tables are set in every case; the three class-only tables only when class data
        // was requested.
        exportList.setValue(instqualifiersTable.getTable(),"INSTQUALIFIERS");
        exportList.setValue(propinstqualTable.getTable(),"PROPINSTQUAL");
        exportList.setValue(propertyvaluesTable.getTable(),"PROPERTYVALUES");
        exportList.setValue(arrayvaluemapTable.getTable(),"ARRAYVALUEMAP");
    }
    
    //////////
    // execGetProperty
    void execGetProperty() throws JCO.J2EEAbapException
    {
        final String methodName = "AbapSLDRequestHandler.execGetProperty()";
        String propertyName = null;
        CIMItem value = null;
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }
        
        if (!isValidString(instancename))
        {
            setInstancenameFromInstanceID();
        }
        
        // Only the first PROJECTION entry names the property to read; the other entries are
        // ignored.
        if (propertyList != null)
        {
            // The array has at least one entry whenever it is non-null, because prepare creates it
            // only for a non-empty table.
            propertyName = propertyList[0];
        }
        else
        {
            // Without PROJECTION rows there is no property to read.
            raiseAbapException(methodName + ": no property name specified", "ILLEGAL_ARGUMENTS");
        }
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"instancename",instancename);
            LocationLogger.debug(logger,"propertyName",propertyName);
        }
        
        try
        {
            // The returned wrapper may be null, in which case only the NAMEKEYMAP row is exported.
            CIMPropertyValue propertyValue = client.getProperty(instancename, propertyName);
            // value stays null when the server gave no property value.
            if (propertyValue != null)
            {
                value = propertyValue.getValue();
            }
            
            if (debugMode)
            {
                LocationLogger.debug(logger,"propertyValue",propertyValue);
                LocationLogger.debug(logger,"value",value);
            }
        }
        catch (LcrException e)
        {
            int aStatusCode = e.getStatusCode();
            String anAbapExcpCode = null;
            String aMsgText = e.getStatusName();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in LcrException ***";
            }
            
            switch(aStatusCode)
            {
                case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 5  : anAbapExcpCode =  "NO_SUCH_CLASS"      ; break; 
                case 6  : anAbapExcpCode =  "NO_SUCH_INSTANCE"   ; break; 
                case 12 : anAbapExcpCode =  "NO_SUCH_PROPERTY"   ; break; 
                default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                    aMsgText = aMsgText + unexpectedRetcode; 
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
        catch (CIMClientException e)
        {
            String anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
            String aMsgText = e.getMessage();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in CIMClientException ***";
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
        
        // All rows of this result share object key 0.
        int index = 0;

        // Put the result into the outbound table parameters of the JCO function interface.
        NamekeymapTable namekeymapTable = new NamekeymapTable(exportList,"NAMEKEYMAP");
        // No INSTQUALIFIERS table is exported, since only a single property is returned.
        PropinstqualTable propinstqualTable = new PropinstqualTable(exportList,"PROPINSTQUAL");
        PropertyvaluesTable propertyvaluesTable = new PropertyvaluesTable(exportList,"PROPERTYVALUES");
        ArrayvaluemapTable arrayvaluemapTable = new ArrayvaluemapTable(exportList,"ARRAYVALUEMAP");
        
        // Add the instance name to the NAMEKEYMAP table.
        namekeymapTable.append(index,"I",instancename);

        // Add the property value itself.
        if (value != null)
        {
            // The property value does not tell whether it is a scalar, an array
            // or a reference, so we have to check with instanceof
            if (value instanceof CIMValue)
            {
                // The value is rewrapped into a property object so the shared property2table
                // conversion can be reused.
                CIMProperty newProperty = null;
                try
                {
                    // The "string" type never reaches the export, because the property list table
                    // passed below is the null table and property2table writes the type only into
                    // that table.
                    newProperty = CIMFactory.property(propertyName,"string",(CIMValue)value);
                }
                catch (ItemConstructionExcp e)
                {
                    raiseAbapException(methodName + ": failed to create new property", "SLD_CLIENT_EXCEPTION", e);
                }
                // No property list entry is written for a single property,
                // so the NULL_PROPERTYLIST_TABLE is passed.
                property2table(propertyvaluesTable,AbapSLDConstants.NULL_PROPERTYLIST_TABLE,propinstqualTable,arrayvaluemapTable,newProperty,index);
            }
            else if (value instanceof CIMValueArray)
            {
                // Arrays are rewrapped the same way so propertyArray2table assigns an array key
                // and writes the values.
                CIMPropertyArray newPropertyArray = null;
                try
                {
                    newPropertyArray = CIMFactory.propertyArray(propertyName,"string");
                }
                catch (ItemConstructionExcp e)
                {
                    raiseAbapException(methodName + ": failed to create new property array", "SLD_CLIENT_EXCEPTION", e);
                }
                // The array values are copied onto the new wrapper before conversion.
                newPropertyArray.setValueArray((CIMValueArray)value);
                // As above, no property list entry is written.
                propertyArray2table(propertyvaluesTable,AbapSLDConstants.NULL_PROPERTYLIST_TABLE,propinstqualTable,arrayvaluemapTable,newPropertyArray,index);
            }
            else if (value instanceof CIMValueReference)
            {
                // References need no type and no exception handling.
                CIMPropertyReference newPropertyReference = CIMFactory.propertyReference(propertyName,(CIMValueReference)value);
                // As above, no property list entry is written.
                propertyReference2table(propertyvaluesTable,AbapSLDConstants.NULL_PROPERTYLIST_TABLE,propinstqualTable,arrayvaluemapTable,newPropertyReference,index);
            }
            else
            {
                // Any other item kind is reported as a client exception.
                raiseAbapException(methodName + ": no CIMValue/CIMValueArray/CIMValueReference inside of CIMPropertyValue", "SLD_CLIENT_EXCEPTION");
            }
        }
        // NAMEKEYMAP is set even when the value was null, so the caller always sees the instance
        // row.
        exportList.setValue(namekeymapTable.getTable(),"NAMEKEYMAP");
        exportList.setValue(propinstqualTable.getTable(),"PROPINSTQUAL");
        exportList.setValue(propertyvaluesTable.getTable(),"PROPERTYVALUES");
        exportList.setValue(arrayvaluemapTable.getTable(),"ARRAYVALUEMAP");
    }
        
    //////////
    // execModifyInstance
    void execModifyInstance() throws JCO.J2EEAbapException
    {
        final String methodName = "AbapSLDRequestHandler.execModifyInstance()";
        String localClassname;
        CIMClass tmpCIMClass;
        
        // The instance to modify is either given directly or built from CLASSNAMES plus
        // INSTANCEID.
        if (!isValidString(instancename))
        {
            setInstancenameFromInstanceID();
        }
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"instancename",instancename);
        }
        
        // Extract classname from instancename (up to 1st dot)
        localClassname = getClassnameFromInstancename(instancename);            
        // The class is needed to build a typed instance; a name without a leading class part
        // aborts.
        if (localClassname == null)
        {
            raiseAbapException(methodName + ": failed to extract classname", "ILLEGAL_ARGUMENTS");
        }
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"localClassname",localClassname);
        }

        // Build the instance from the instancename and the class definition,
        // add the properties to set and send the modification.
        try
        {
            // The name string is parsed into its class and key bindings before the instance is
            // assembled.
            CIMInstancename cimInstancename = CIMFactory.createInstancenameFromString(instancename);
            // Fetched with different flags from the class lookups elsewhere;
            // addProperties2instance may fetch the class again when PROPERTYSET was untyped.
            tmpCIMClass = client.getCIMClass( localClassname, false, 
                                                         false, false, null );
            // The new instance starts from the class definition and the key values of the parsed
            // name.
            CIMInstance instance2modify = cimInstancename.newCIMInstance(tmpCIMClass);
            // Adds every PROPERTYSET row as a scalar, array or reference property.
            addProperties2instance(instance2modify);
            // The instance name string identifies the target, and the assembled instance supplies
            // the values.
            client.modifyInstance(instancename, instance2modify);
        }
        catch (LcrException e)
        {
            int aStatusCode = e.getStatusCode();
            String anAbapExcpCode = null;
            String aMsgText = e.getStatusName();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in LcrException ***";
            }
            
            switch(aStatusCode)
            {
                case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                // Modification adds code 5 as NO_SUCH_CLASS and code 6 as NO_SUCH_INSTANCE to the
                // common mapping.
                case 5  : anAbapExcpCode =  "NO_SUCH_CLASS"      ; break; 
                case 6  : anAbapExcpCode =  "NO_SUCH_INSTANCE"   ; break; 
                case 7  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                    aMsgText = aMsgText + unexpectedRetcode; 
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
        catch (CIMClientException e)
        {
            String anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
            String aMsgText = e.getMessage();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in CIMClientException ***";
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
    }
        
    //////////
    // execReferenceNames
    void execReferenceNames() throws JCO.J2EEAbapException
    {
        final String methodName = "AbapSLDRequestHandler.execReferenceNames()";
        CIMObjectpath[] instancepathes = null;
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }
        
        if (!isValidString(instancename))
        {
            setInstancenameFromInstanceID();
        }
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"instancename",instancename);
            LocationLogger.debug(logger,"resultClass" ,resultClass);
            LocationLogger.debug(logger,"role"        ,role);
        }
        
        try
        {
            // Only ResultClass and Role apply here; AssocClass and ResultRole are ignored by this
            // operation.
            instancepathes = client.referenceNames(instancename, resultClass, role);
        }
        catch (LcrException e)
        {
            int aStatusCode = e.getStatusCode();
            String anAbapExcpCode = null;
            String aMsgText = e.getStatusName();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in LcrException ***";
            }
            
            switch(aStatusCode)
            {
                case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 7  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                    aMsgText = aMsgText + unexpectedRetcode; 
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
        catch (CIMClientException e)
        {
            String anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
            String aMsgText = e.getMessage();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in CIMClientException ***";
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
        
        // An empty result leaves NAMEKEYMAP untouched.
        int length = instancepathes.length;
        
        if (length > 0)
        {
            NamekeymapTable namekeymapTable = new NamekeymapTable(exportList,"NAMEKEYMAP");
            for (int instpathIndex = 0; instpathIndex < length;++instpathIndex)
            {
                CIMInstancepath anInstancepath = instancepathes[instpathIndex].getInstancepath();
                String instpathAsString = anInstancepath.toString();
                if (debugMode)
                {
                    LocationLogger.debug(logger,"instpathIndex",instpathIndex);
                    LocationLogger.debug(logger,"instpathAsString",instpathAsString);
                }
                namekeymapTable.append(instpathIndex,"I",instpathAsString);
            }
            // Each row holds a full path string with type "I", as in AssociatorNames.
            exportList.setValue(namekeymapTable.getTable(),"NAMEKEYMAP");
        }
    }
    
    //////////
    // execReferences
    void execReferences() throws JCO.J2EEAbapException
    {
        final String methodName = "AbapSLDRequestHandler.execReferences()";
        CIMValueObjectWithPath[] instancesWithPathes = null;
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }
        
        if (!isValidString(instancename))
        {
            setInstancenameFromInstanceID();
        }
        
        boolean includeQualifiers2use;
        if (includeQualifiers == null)
        {
            includeQualifiers2use = false;
        }
        else
        {
            includeQualifiers2use = includeQualifiers.booleanValue();
        }
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"instancename",instancename);
            LocationLogger.debug(logger,"resultClass" ,resultClass);
            LocationLogger.debug(logger,"role"        ,role);
            LocationLogger.debug(logger,"includeQualifiers2use"  ,includeQualifiers2use);
        }
        
        try
        {
            // Like execAssociators, but only ResultClass and Role narrow the result.
            instancesWithPathes = client.references(instancename, resultClass, role, includeQualifiers2use, false, propertyList);
        }
        catch (LcrException e)
        {
            int aStatusCode = e.getStatusCode();
            String anAbapExcpCode = null;
            String aMsgText = e.getStatusName();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in LcrException ***";
            }
            
            switch(aStatusCode)
            {
                case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 7  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                    aMsgText = aMsgText + unexpectedRetcode; 
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
        catch (CIMClientException e)
        {
            String anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
            String aMsgText = e.getMessage();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in CIMClientException ***";
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
                    
        // An empty result leaves all export tables untouched.
        int length = instancesWithPathes.length;
        
        if (length > 0)
        {
            NamekeymapTable namekeymapTable = new NamekeymapTable(exportList,"NAMEKEYMAP");
            InstqualifiersTable instqualifiersTable = new InstqualifiersTable(exportList,"INSTQUALIFIERS");
            PropinstqualTable propinstqualTable = new PropinstqualTable(exportList,"PROPINSTQUAL");
            PropertyvaluesTable propertyvaluesTable = new PropertyvaluesTable(exportList,"PROPERTYVALUES");
            ArrayvaluemapTable arrayvaluemapTable = new ArrayvaluemapTable(exportList,"ARRAYVALUEMAP");
            // Rows of each reference object use its position in the server result as object key.
            for (int instanceIndex = 0; instanceIndex < length; ++instanceIndex)
            {
                // Extract data from the result objects.
                CIMInstance anInstance = instancesWithPathes[instanceIndex].getInstance();
                CIMInstancepath anInstancePath = instancesWithPathes[instanceIndex].getInstancepath();
                String instpathAsString = anInstancePath.toString();
                if (debugMode)
                {
                    LocationLogger.debug(logger,"instanceIndex",instanceIndex);
                    LocationLogger.debug(logger,"instpathAsString",instpathAsString);
                    LocationLogger.debug(logger,"anInstance",anInstance);
                }
                // Append the instance data to the export tables
                instance2tables(anInstance,instanceIndex,instpathAsString,namekeymapTable,instqualifiersTable,propinstqualTable,propertyvaluesTable,arrayvaluemapTable);
            }
            exportList.setValue(namekeymapTable.getTable(),"NAMEKEYMAP");
            exportList.setValue(instqualifiersTable.getTable(),"INSTQUALIFIERS");
            exportList.setValue(propinstqualTable.getTable(),"PROPINSTQUAL");
            exportList.setValue(propertyvaluesTable.getTable(),"PROPERTYVALUES");
            exportList.setValue(arrayvaluemapTable.getTable(),"ARRAYVALUEMAP");
        }
    }
    
    //////////
    // execSetProperty
    void execSetProperty() throws JCO.J2EEAbapException
    {
        final String methodName = "AbapSLDRequestHandler.execSetProperty()";
        String propertyName = null;
        String propertyValue = null;
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }
        
        if (!isValidString(instancename))
        {
            setInstancenameFromInstanceID();
        }
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"instancename",instancename);
        }
        
        // Only the first PROPERTYSET name is set; further rows are ignored by this operation.
        if (propertysetNames != null)
        {
            // The list is non-empty whenever it exists, because prepare creates it only for a
            // non-empty table.
            propertyName = (String)propertysetNames.get(0);
        }
        else
        {
            raiseAbapException(methodName + ": no property name available", "ILLEGAL_ARGUMENTS");
        }
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"propertyName",propertyName);
        }
        
        // The array map is created together with propertysetNames, so it exists here; the lookup
        // itself returns null for scalar properties.
        ArrayList aValueArray = (ArrayList)propertysetName2valueArrayMap.get(propertyName); // value could be null
        if (aValueArray != null)
        {
            // Sized to the collected ARRAYSET values; an array property with no ARRAYSET rows
            // sends an empty array.
            String[] stringArray = new String[aValueArray.size()];
            try
            {
                // Array values go out as plain strings; no type lookup happens on this path.
                client.setProperty(instancename, propertyName, (String[])aValueArray.toArray(stringArray));
            }
            catch (LcrException e)
            {
                int aStatusCode = e.getStatusCode();
                String anAbapExcpCode = null;
                String aMsgText = e.getStatusName();

                if (aMsgText == null)
                {
                    aMsgText = "*** No message string contained in LcrException ***";
                }
                
                switch(aStatusCode)
                {
                    case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                    case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                    case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                    case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                    case 5  : anAbapExcpCode =  "NO_SUCH_CLASS"      ; break; 
                    case 6  : anAbapExcpCode =  "NO_SUCH_INSTANCE"   ; break; 
                    case 7  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                    // Setting a property adds code 12 as NO_SUCH_PROPERTY to the mapping.
                    case 12 : anAbapExcpCode =  "NO_SUCH_PROPERTY"   ; break; 
                    // Code 13 maps to ILLEGAL_ARGUMENTS for this operation.
                    case 13 : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break; 
                    default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                        aMsgText = aMsgText + unexpectedRetcode; 
                }
                
                raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
            }
            catch (CIMClientException e)
            {
                String anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
                String aMsgText = e.getMessage();

                if (aMsgText == null)
                {
                    aMsgText = "*** No message string contained in CIMClientException ***";
                }
                
                raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
            }
        }
        else
        {
            // May be null when the property was sent only as an array row elsewhere; scalar rows
            // always store their VALUE here.
            propertyValue = (String)propertysetName2valueMap.get(propertyName);
            
            if (debugMode)
            {
                LocationLogger.debug(logger,"propertyValue",propertyValue);
            }

            // The type only decides between a reference and a plain value; the value itself is
            // sent as a string.
            String propertyType = (String)propertysetName2typeMap.get(propertyName);
            // Without a sent type, the type is read from the definition of the instance's class.
            if (!isValidString(propertyType))
            {
                // The class name comes from the text before the first dot of the instance name.
                String localClassname = getClassnameFromInstancename(instancename);
                if (localClassname == null)
                {
                    raiseAbapException(methodName + ": failed to get classname from instancename: "+instancename, "ILLEGAL_ARGUMENTS");
                }
                
                HashMap tmpTypeMap = new HashMap();
                // Fills a temporary map with every property, array and reference type of the
                // class; reference properties are recorded as "ref".
                extractPropertyTypeInfo(localClassname,null,tmpTypeMap);
                propertyType = (String)tmpTypeMap.get(propertyName);
                // A property unknown to the class aborts with ILLEGAL_ARGUMENTS.
                if (!isValidString(propertyType))
                {
                    raiseAbapException(methodName + ": failed to get type of property: "+propertyName, "ILLEGAL_ARGUMENTS");
                }                            
            }
            
            if (debugMode)
            {
                LocationLogger.debug(logger,"propertyType",propertyType);
            }
            
            // "ref" is compared case-sensitively, so only that exact spelling selects the
            // reference path.
            if (propertyType.equals("ref"))
            {
                CIMValueReference tmpCIMValueReference = null;
                CIMPropertyValue tmpCIMPropertyValue;
                
                // The value string is parsed as an object path and must denote an instance name or
                // instance path.
                tmpCIMValueReference = instref2cimvalref(propertyValue);
                // Wrapped as a property value so the reference overload of setProperty is used.
                tmpCIMPropertyValue = CIMFactory.propertyValue(tmpCIMValueReference);
                try
                {
                    // Same status mapping as the array branch above.
                    client.setProperty(instancename, propertyName, tmpCIMPropertyValue);
                }
                catch (LcrException e)
                {
                    int aStatusCode = e.getStatusCode();
                    String anAbapExcpCode = null;
                    String aMsgText = e.getStatusName();

                    if (aMsgText == null)
                    {
                        aMsgText = "*** No message string contained in LcrException ***";
                    }
                    
                    switch(aStatusCode)
                    {
                        case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                        case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                        case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                        case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                        case 5  : anAbapExcpCode =  "NO_SUCH_CLASS"      ; break; 
                        case 6  : anAbapExcpCode =  "NO_SUCH_INSTANCE"   ; break; 
                        case 7  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                        case 12 : anAbapExcpCode =  "NO_SUCH_PROPERTY"   ; break; 
                        case 13 : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break; 
                        default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                            aMsgText = aMsgText + unexpectedRetcode; 
                    }
                    
                    raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
                }
                catch (CIMClientException e)
                {
                    String anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
                    String aMsgText = e.getMessage();
        
                    if (aMsgText == null)
                    {
                        aMsgText = "*** No message string contained in CIMClientException ***";
                    }
                    
                    raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
                }
            }
            else
            {
                try
                {
                    // Non-reference scalars are sent as strings; the type found above is not
                    // passed along.
                    client.setProperty(instancename, propertyName, propertyValue);
                }
                catch (LcrException e)
                {
                    int aStatusCode = e.getStatusCode();
                    String anAbapExcpCode = null;
                    String aMsgText = e.getStatusName();

                    if (aMsgText == null)
                    {
                        aMsgText = "*** No message string contained in LcrException ***";
                    }
                    
                    switch(aStatusCode)
                    {
                        case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                        case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                        case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                        case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                        case 5  : anAbapExcpCode =  "NO_SUCH_CLASS"      ; break; 
                        case 6  : anAbapExcpCode =  "NO_SUCH_INSTANCE"   ; break; 
                        case 7  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                        case 12 : anAbapExcpCode =  "NO_SUCH_PROPERTY"   ; break; 
                        case 13 : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break; 
                        default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                            aMsgText = aMsgText + unexpectedRetcode; 
                    }
                    
                    raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
                }
                catch (CIMClientException e)
                {
                    String anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
                    String aMsgText = e.getMessage();
        
                    if (aMsgText == null)
                    {
                        aMsgText = "*** No message string contained in CIMClientException ***";
                    }
                    
                    raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
                }
            }            
        }
    }

    //////////
    // execGetObjectServer
    void execGetObjectServer() throws JCO.J2EEAbapException
    {
        final String methodName = "AbapSLDRequestHandler.getObjectServer()";
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }
        
        try
        {
            // Only a string is returned; no instance or class data is involved.
            String tObjectServer = client.getObjectServer();
            if (debugMode)
            {
                LocationLogger.debug(logger,"tObjectServer",tObjectServer);
            }
            
            // Now move the result into the export table NAMEKEYMAP of the calling JCO function module.
            NamekeymapTable tNamekeymapTable = new NamekeymapTable(exportList,"NAMEKEYMAP");
            // A single row with object key 0 and type "-" carries the object server string.
            tNamekeymapTable.append(0,"-",tObjectServer);
            exportList.setValue(tNamekeymapTable.getTable(),"NAMEKEYMAP");
        }
        catch (LcrException e)
        {
            // Unlike most operations, the NAMEKEYMAP write sits inside the try, so it is skipped
            // when the client call fails.
            int aStatusCode = e.getStatusCode();
            String anAbapExcpCode = null;
            String aMsgText = e.getStatusName();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in LcrException ***";
            }
            
            switch(aStatusCode)
            {
                case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 5  : anAbapExcpCode =  "NO_SUCH_CLASS"      ; break; 
                case 6  : anAbapExcpCode =  "NO_SUCH_INSTANCE"   ; break; 
                case 7  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                case 12 : anAbapExcpCode =  "NO_SUCH_PROPERTY"   ; break; 
                case 13 : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break; 
                default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                    aMsgText = aMsgText + unexpectedRetcode; 
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
        catch (CIMClientException e)
        {
            String anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
            String aMsgText = e.getMessage();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in CIMClientException ***";
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
    }
    
    //////////
    // execPing
    void execPing() throws JCO.J2EEAbapException
    {
        final String methodName = "AbapSLDRequestHandler.ping()";
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }
        
        // Do the ping
        if(SapmodelVersion.pingConnectedServer(client))
        {
            // Success is reported only through the MESSAGE field, with the current date in the
            // JVM's default format.
            exportList.setValue(methodName + ": server connection successfully tested on " + new Date(),"MESSAGE");
        }
        else
        {
            // The same text is written to MESSAGE before raising; raiseAbapException then sets it
            // again unchanged.
            String aMsg = methodName + ": server connection *** failed *** on " + new Date();
            exportList.setValue(aMsg,"MESSAGE");
            // A failed ping is reported as a client exception, as in pingSLD.
            raiseAbapException(aMsg, "SLD_CLIENT_EXCEPTION");
        }
    }
        
    //////////
    /** This method will be called when some information about an instance
     * has to be collected. The information could e.g. be gathered from a
     * response to some operation request or as a by-product of processing
     * of an operation on some other context.
     */ 
    void instance2tables(CIMInstance anInstance, int anInstanceIndex, String stringForKeymap, NamekeymapTable aNamekeymapTable, InstqualifiersTable anInstqualifiersTable, PropinstqualTable aPropinstqualTable, PropertyvaluesTable aPropertyvaluesTable, ArrayvaluemapTable anArrayvaluemapTable)
    {
        // Writes one instance into the export tables, with all rows keyed by anInstanceIndex;
        // callers create the tables and set them into the export list afterwards.
        final String methodName = "AbapSLDRequestHandler.instance2tables()";
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
            LocationLogger.debug(logger,"anInstanceIndex",anInstanceIndex);
            LocationLogger.debug(logger,"stringForKeymap",stringForKeymap);
        }
        
        // Append reference to instance to table NAMEKEYMAP. 
        aNamekeymapTable.append(anInstanceIndex,"I",stringForKeymap);

        // Process qualifiers of instance - append data to table INSTQUALIFIERS
        Iterator iterator;

        // Instance qualifiers go to INSTQUALIFIERS; passing the null property name makes
        // qualifier2table choose that table over the property qualifier table.
        iterator = anInstance.getQualifierIterator();
        // The null property qualifier table is never written on this call because the property
        // name routes rows to the qualifiers table.
        qualifierIterator2table(iterator, anInstqualifiersTable, AbapSLDConstants.NULL_PROPQUAL_TABLE, anArrayvaluemapTable, AbapSLDConstants.NULL_PROPERTY_NAME, anInstanceIndex);

        // Scalars, arrays and references come from three separate iterators and are written in
        // that order.
        iterator = anInstance.getPropertyIterator();
        // The null property list table suppresses PROPERTYLIST rows for instances; property2table
        // checks it for null before appending.
        propertyIterator2table(iterator, AbapSLDConstants.NULL_PROPERTYLIST_TABLE, aPropertyvaluesTable, 
                               aPropinstqualTable, anArrayvaluemapTable, anInstanceIndex);

        // Array properties each consume a fresh array key when their value array is non-empty.
        iterator = anInstance.getPropertyArrayIterator();
        propertyArrayIterator2table(iterator, AbapSLDConstants.NULL_PROPERTYLIST_TABLE, aPropertyvaluesTable, 
                               aPropinstqualTable, anArrayvaluemapTable, anInstanceIndex);

        // References are written as their string form with the scalar array key marker.
        iterator = anInstance.getPropertyReferenceIterator();
        propertyReferenceIterator2table(iterator, AbapSLDConstants.NULL_PROPERTYLIST_TABLE, aPropertyvaluesTable, 
                               aPropinstqualTable, anArrayvaluemapTable, anInstanceIndex);
    }
         
    //////////
    void class2tables(CIMClass aClass, int aClassIndex, String stringForKeymap, NamekeymapTable aNamekeymapTable, PropertylistTable aPropertylistTable, ClassqualifiersTable aClassqualifiersTable, PropclassqualTable aPropclassqualTable, PropertyvaluesTable aPropertyvaluesTable, ArrayvaluemapTable anArrayvaluemapTable)
    {
        // The class counterpart of instance2tables; the differences are type "C" in NAMEKEYMAP and
        // a real PROPERTYLIST table.
        final String methodName = "AbapSLDRequestHandler.class2tables()";
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
            LocationLogger.debug(logger,"aClassIndex",aClassIndex);
            LocationLogger.debug(logger,"stringForKeymap",stringForKeymap);
        }
        
        // Append reference to class to table NAMEKEYMAP. 
        aNamekeymapTable.append(aClassIndex,"C",stringForKeymap);

        // Process qualifiers of class - append data to table CLASSQUALIFIERS
        Iterator iterator;

        // Class-level qualifiers go to CLASSQUALIFIERS.
        iterator = aClass.getQualifierIterator();
        qualifierIterator2table(iterator, aClassqualifiersTable, AbapSLDConstants.NULL_PROPQUAL_TABLE, anArrayvaluemapTable, AbapSLDConstants.NULL_PROPERTY_NAME, aClassIndex);

        // Class properties also produce PROPERTYLIST rows with name, type and a simple-or-array
        // flag.
        iterator = aClass.getPropertyIterator();
        // Property qualifiers of the class go to PROPCLASSQUAL instead of PROPINSTQUAL.
        propertyIterator2table(iterator, aPropertylistTable, aPropertyvaluesTable, 
                               aPropclassqualTable, anArrayvaluemapTable, aClassIndex);

        // Array properties are flagged as arrays in PROPERTYLIST.
        iterator = aClass.getPropertyArrayIterator();
        propertyArrayIterator2table(iterator, aPropertylistTable, aPropertyvaluesTable, 
                               aPropclassqualTable, anArrayvaluemapTable, aClassIndex);

        // References appear in PROPERTYLIST with the fixed type "ref".
        iterator = aClass.getPropertyReferenceIterator();
        propertyReferenceIterator2table(iterator, aPropertylistTable, aPropertyvaluesTable, 
                               aPropclassqualTable, anArrayvaluemapTable, aClassIndex);
    }
         
    //////////
    void propertyIterator2table(Iterator aPropertyIterator, PropertylistTable aPropertylistTable, PropertyvaluesTable aPropertyvaluesTable, PropqualTable aPropqualTable, ArrayvaluemapTable anArrayvaluemapTable, int anInstkey)
    {
        final String methodName = "AbapSLDRequestHandler.propertyIterator2table()";
        // Counts properties for debug output only; the count is not used otherwise.
        int numberOfProperty = 0;
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }

        // Each scalar property becomes one property list row, at most one value row and its
        // qualifier rows.
        while(aPropertyIterator.hasNext())
        {
            CIMProperty property = (CIMProperty)aPropertyIterator.next();
            if (debugMode)
            {
                // Incremented only in debug mode, so the count is meaningful only in traces.
                numberOfProperty++;
                LocationLogger.debug(logger,"numberOfProperty",numberOfProperty);
                LocationLogger.debug(logger,"aPropertyIterator",aPropertyIterator);
            }
            // anInstkey is passed through so every row of this object shares the same key.
            property2table(aPropertyvaluesTable,aPropertylistTable,aPropqualTable,anArrayvaluemapTable,property,anInstkey);
        }
    }
    
    //////////
    void propertyArrayIterator2table(Iterator aPropertyArrayIterator, PropertylistTable aPropertylistTable, PropertyvaluesTable aPropertyvaluesTable, PropqualTable aPropqualTable, ArrayvaluemapTable anArrayvaluemapTable, int anInstkey)
    {
        final String methodName = "AbapSLDRequestHandler.propertyArrayIterator2table()";
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }

        // Each array property is converted in iteration order, which fixes the order in which
        // array keys are handed out.
        while(aPropertyArrayIterator.hasNext())
        {
            CIMPropertyArray propertyArray = (CIMPropertyArray)aPropertyArrayIterator.next();
            // Each non-empty array here consumes one key from getNextUnusedArrayKey.
            propertyArray2table(aPropertyvaluesTable,aPropertylistTable,aPropqualTable,anArrayvaluemapTable,propertyArray,anInstkey);
        }
    }
    
    //////////
    void propertyReferenceIterator2table(Iterator aPropertyRefIterator, PropertylistTable aPropertylistTable, PropertyvaluesTable aPropertyvaluesTable, PropqualTable aPropqualTable, ArrayvaluemapTable anArrayvaluemapTable, int anInstkey)
    {
        final String methodName = "AbapSLDRequestHandler.propertyReferenceIterator2table()";
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }
    
        // Reference properties are converted one at a time with the same object key.
        while(aPropertyRefIterator.hasNext())
        {
            CIMPropertyReference propertyRef = (CIMPropertyReference)aPropertyRefIterator.next();
            propertyReference2table(aPropertyvaluesTable,aPropertylistTable,aPropqualTable,anArrayvaluemapTable,propertyRef,anInstkey);
        }
    }
    
    //////////
    void property2table(PropertyvaluesTable aPropertyvaluesTable, PropertylistTable aPropertylistTable, PropqualTable aPropqualTable, ArrayvaluemapTable anArrayvaluemapTable, CIMProperty aProperty, int anInstkey)
    {
        final String methodName = "AbapSLDRequestHandler.property2table()";
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }

        // Name, value and type come straight from the property; the value may be null, for example
        // for class properties without a default.
        String propertyName = aProperty.getName();
        // The value is already a string, so it can be written into PROPERTYVALUES without
        // conversion.
        String propertyValue = aProperty.getValue();
        String propertyType = aProperty.getType();
        if (debugMode)
        {
            LocationLogger.debug(logger,"anInstkey",anInstkey);
            LocationLogger.debug(logger,"aPropertylistTable",aPropertylistTable);
            LocationLogger.debug(logger,"propertyName",propertyName);
            // Logs the name length, which helps spot names that do not fit the ABAP table field.
            LocationLogger.debug(logger,"propertyName.length()",propertyName.length());
            LocationLogger.debug(logger,"propertyValue",propertyValue);
            LocationLogger.debug(logger,"propertyType",propertyType);
        }
        // Add the corresponding property entry.
        if (aPropertylistTable != null)
        {
            // Skipped for instances and single properties, which pass the null property list
            // table.
            aPropertylistTable.append(anInstkey,propertyName,propertyType,IS_SIMPLE_PROPERTY);
        }
        
        // Add the property value itself (may by null if no information available).
        if (propertyValue != null)
        {
            // INVALID_ARRAYKEY tells the ABAP side that VALUE holds the scalar itself; a null
            // value produces no value row, though the property may still be listed in
            // PROPERTYLIST.
            aPropertyvaluesTable.append(anInstkey,propertyName,INVALID_ARRAYKEY,propertyValue);
        }
        
        // Now care about qualifiers which exist for the property.
        Iterator qualifierIterator = aProperty.getQualifierIterator();
        // Property qualifiers go to the property qualifier table together with the property name,
        // so the null qualifiers table is never written here.
        qualifierIterator2table(qualifierIterator, AbapSLDConstants.NULL_QUALIFIERS_TABLE, aPropqualTable, anArrayvaluemapTable, propertyName, anInstkey);
    }

    //////////
    void propertyArray2table(PropertyvaluesTable aPropertyvaluesTable, PropertylistTable aPropertylistTable, PropqualTable aPropqualTable, ArrayvaluemapTable anArrayvaluemapTable, CIMPropertyArray aPropertyArray, int anInstkey)
    {
        final String methodName = "AbapSLDRequestHandler.propertyArray2table()";
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }

        CIMValueArray aValueArray;
        
        String propertyName = aPropertyArray.getName();
        // getType gives the type string that PROPERTYLIST records for the array.
        String propertyType = aPropertyArray.getType();
        if (debugMode)
        {
            LocationLogger.debug(logger,"anInstkey",anInstkey);
            LocationLogger.debug(logger,"propertyName",propertyName);
            LocationLogger.debug(logger,"propertyType",propertyType);
        }
        // Add the corresponding property entry.
        if (aPropertylistTable != null)
        {
            // Flagged as an array so the ABAP side looks its values up through ARRAYVALUEMAP.
            aPropertylistTable.append(anInstkey,propertyName,propertyType,IS_PROPERTY_ARRAY);
        }
        
        // May be null or empty when there is no value.
        aValueArray = aPropertyArray.getValueArray();
        if (debugMode)
        {
            LocationLogger.debug(logger,"aValueArray",aValueArray);
        }
        // Add the property value array itself (may by null if no information available).
        if (aValueArray != null && !aValueArray.isEmpty()) 
        {
            // Each non-empty array gets a fresh key: the first array written in a request gets 1,
            // the next array or array qualifier gets 2.
            int arrayKey = getNextUnusedArrayKey();
            // The value column stays null; the array key points to the ARRAYVALUEMAP rows holding
            // the elements.
            aPropertyvaluesTable.append(anInstkey,propertyName,arrayKey,null);
            // Empty or null arrays produce neither a value row nor ARRAYVALUEMAP rows and consume
            // no key.
            anArrayvaluemapTable.append(arrayKey,aValueArray);
        }
        
        // Now care about qualifiers which exist for the property array.
        Iterator qualifierIterator = aPropertyArray.getQualifierIterator();
        // Array qualifiers of the property itself may consume further array keys in
        // qualifier2table.
        qualifierIterator2table(qualifierIterator, AbapSLDConstants.NULL_QUALIFIERS_TABLE, aPropqualTable, anArrayvaluemapTable, propertyName, anInstkey);
    }

    //////////
    void propertyReference2table(PropertyvaluesTable aPropertyvaluesTable, PropertylistTable aPropertylistTable, PropqualTable aPropqualTable, ArrayvaluemapTable anArrayvaluemapTable, CIMPropertyReference aPropertyReference, int anInstkey)
    {
        final String methodName = "AbapSLDRequestHandler.propertyReference2table()";
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }

        String propertyName = aPropertyReference.getName();
        if (debugMode)
        {
            LocationLogger.debug(logger,"anInstkey",anInstkey);
            LocationLogger.debug(logger,"propertyName",propertyName);
        }
        if (aPropertylistTable != null)
        {
            // References are always listed with the type "ref", the same marker the write paths
            // check for.
            aPropertylistTable.append(anInstkey,propertyName,"ref",IS_SIMPLE_PROPERTY);
        }

        // May be null, in which case no value row is written.
        CIMValueReference cimValueReference = aPropertyReference.getValueReference();
        if (cimValueReference != null)
        {
            // The string form of the reference becomes the exported value.
            String referenceString = cimValueReference.toString();
            if (debugMode)
            {
                LocationLogger.debug(logger,"referenceString",referenceString);
            }

            // References are exported as scalar rows with INVALID_ARRAYKEY.
            aPropertyvaluesTable.append(anInstkey,propertyName,INVALID_ARRAYKEY,referenceString);
        }
        
        // Now care about qualifiers which exist for the property reference.
        Iterator qualifierIterator = aPropertyReference.getQualifierIterator();
        // Reference qualifiers are written like those of other properties.
        qualifierIterator2table(qualifierIterator, AbapSLDConstants.NULL_QUALIFIERS_TABLE, aPropqualTable, anArrayvaluemapTable, propertyName, anInstkey);
    }
    
    //////////
    /** 
     * This method will be called to transfer the information about qualifiers of the items.
     * The inputs can be:<ul>
     * <li> qualifiers of a class or an instance: aPropertyName == null
     * <li> qualifiers of a property: aPropertyName != null
     * </ul>
     * 
     * @param aQualifierIterator Iterator which can be used to iterate
     *                            over qualifiers. 
     * @param aQualifiersTable    Table to which qualifiers are to be added.
     * @param aPropqualTable      Table to which property qualifiers are to 
     *                            be added.
     * @param anArrayvaluemapTable Table to which array values are to be added.
     * @param aPropertyName       Atomic property name.
     * @param anObjkey            Run time argument (index number of list item)
     */
    void qualifierIterator2table(Iterator aQualifierIterator, QualifiersTable aQualifiersTable, PropqualTable aPropqualTable, ArrayvaluemapTable anArrayvaluemapTable, String aPropertyName, int anObjkey)
    {
        final String methodName = "AbapSLDRequestHandler.qualifierIterator2table()";
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }

        // Each qualifier is converted independently; qualifiers with no value are skipped inside
        // qualifier2table.
        while(aQualifierIterator.hasNext())
        {
            // process all elements of the iterator.
            CIMQualifier qualifier = (CIMQualifier)aQualifierIterator.next();
            // The property name is passed through unchanged and decides which table receives the
            // row.
            qualifier2table(aQualifiersTable,aPropqualTable,anArrayvaluemapTable,aPropertyName,qualifier,anObjkey);
        }
    }
    
    //////////
    /* Conversion of qualifiers to table lines */
    void qualifier2table(QualifiersTable aQualifiersTable, PropqualTable aPropqualTable, ArrayvaluemapTable anArrayvaluemapTable, String aPropertyName, CIMQualifier aQualifier, int anObjkey)
    {
        // Non-null only when the qualifier carries a non-empty array; it then triggers the
        // ARRAYVALUEMAP rows at the end.
        CIMValueArray cimValueArray = null;
        
        final String methodName = "AbapSLDRequestHandler.qualifier2table()";
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }

        // Name, type and simple value are read for every qualifier before the array case is
        // checked.
        String qualifierName = aQualifier.getName();
        String qualifierType = aQualifier.getType();
        // A simple value takes precedence; the array value is read only when this is null.
        String qualifierSimpleValue = aQualifier.getValue();
        
        int arrayKey;
        // Qualifiers with a simple value never consume an array key.
        if (qualifierSimpleValue != null)
        {
            arrayKey = INVALID_ARRAYKEY; // no array, means 0 is the setting
        }
        else // array qualifier value
        {
            // Read only when there is no simple value.
            cimValueArray = aQualifier.getValueArray();
            // An empty array is treated like a missing value.
            if (cimValueArray != null && !cimValueArray.isEmpty()) // yes it is an array setting
            {
                // The key is handed out before the row is written, so the header row and the
                // ARRAYVALUEMAP rows carry the same number.
                arrayKey = getNextUnusedArrayKey();
            }
            else
            {
                // Neither a simple value nor array values: skip this qualifier.
                if (debugMode)
                {
                    LocationLogger.debug(logger,"cimValueArray",cimValueArray);
                }
                // A qualifier with neither a simple nor an array value writes no row at all.
                return;
            }
        }
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"aPropertyName",aPropertyName);
            LocationLogger.debug(logger,"qualifierName",qualifierName);
            LocationLogger.debug(logger,"qualifierType",qualifierType);
            LocationLogger.debug(logger,"qualifierSimpleValue",qualifierSimpleValue);
            LocationLogger.debug(logger,"arrayKey",arrayKey);
            LocationLogger.debug(logger,"cimValueArray",cimValueArray);
        }

        // A property name sends the row to the property qualifier table with that name; otherwise
        // it goes to the class or instance qualifier table.
        if (aPropertyName != null) 
        {
            // Add entry to table prop qualifier.
            aPropqualTable.append(anObjkey,aPropertyName,qualifierName,qualifierType,arrayKey,qualifierSimpleValue);
        }
        else
        {
            // Add entry to table class / instance qualifier.
            aQualifiersTable.append(anObjkey,qualifierName,qualifierType,arrayKey,qualifierSimpleValue);
        }

        // cimValueArray is set only in the array branch, so simple qualifiers add no ARRAYVALUEMAP
        // rows.
        if (cimValueArray != null)
        {
            // Array elements are stored under the key written into the qualifier row just above.
            anArrayvaluemapTable.append(arrayKey,cimValueArray);
        }
    }
    
    //////////
    CIMInstancename[] enumerateInstancenamesApplyFiltering(String aClassname)throws JCO.J2EEAbapException
    {
        final String methodName = "AbapSLDRequestHandler.enumerateInstancenamesApplyFiltering()";
        CIMInstancename[] anInstancenameArray = null;

        // Types are completed before filtering, since match needs typed filters; nothing is
        // fetched when there are no filters or all are typed.
        completeValuefilterTypeInfo(aClassname);

        // With filters, whole instances must be fetched so property values can be compared;
        // without them, names alone suffice.
        if (valueFilterCollection != null)
        {
            // (A) take the instances to the client and filter them here
            // (localOnly = false, deepInheritance = true, includeQualifiers = false, includeClassOrigin = false)

            CIMValueNamedInstance anInstanceWithNameArray[] = null;
            // Fetches every property and no qualifiers, because the filters compare against the
            // full instance.
            try
            {
                // The same NoSubclasses switch as in execEnumerateInstances.
                if (noSubclassesRequest)
                {
                    // The NoSubclasses variant takes no deepInheritance argument.
                    anInstanceWithNameArray = client.enumerateInstancesNoSubclasses(aClassname, false, false, false, null);
                }
                else
                {
                    // Fixed flags: localOnly false, deepInheritance true, includeQualifiers false,
                    // no property list; the query parameters for these flags are not used here.
                    anInstanceWithNameArray = client.enumerateInstances(aClassname, false, true, false, false, null);
                }
            }
            catch (LcrException e)
            {
                int aStatusCode = e.getStatusCode();
                String anAbapExcpCode = null;
                String aMsgText = e.getStatusName();

                if (aMsgText == null)
                {
                    aMsgText = "*** No message string contained in LcrException ***";
                }
                
                switch(aStatusCode)
                {
                    case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                    case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                    case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                    case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                    case 5  : anAbapExcpCode =  "NO_SUCH_CLASS"      ; break;
                    case 7  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                    default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                        aMsgText = aMsgText + unexpectedRetcode; 
                }
                
                raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
            }
            catch (CIMClientException e)
            {
                String anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
                String aMsgText = e.getMessage();

                if (aMsgText == null)
                {
                    aMsgText = "*** No message string contained in CIMClientException ***";
                }
                
                raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
            }
            
            // Reached only after a successful fetch, because every error path above throws.
            int size = anInstanceWithNameArray.length;
            // Collects only the names of matching instances, in server order.
            ArrayList result = new ArrayList();
        
            // We received the data from the SLD server, now go for filtering.
            for (int i=0;i<size;++i)
            {
                CIMValueNamedInstance anInstanceWithName = anInstanceWithNameArray[i];

                // Extract the instance of interest from the entries.
                CIMInstance anInstance = anInstanceWithName.getInstance();            
                // Only instances accepted by the filter collection contribute a name.
                if (valueFilterCollection.match(anInstance)) // accept this as a match fulfilling the criteria
                {
                    // Only the instance name goes to the result.
                    CIMInstancename anInstancename = anInstanceWithName.getInstancename();            
                    // The instance body is dropped once matched; callers receive names only.
                    result.add(anInstancename);                
                }
            }
            
            // The typed array lets callers index CIMInstancename entries directly; it is empty
            // when nothing matched.
            anInstancenameArray = 
                (CIMInstancename[])result.toArray(new CIMInstancename[result.size()]);        
            
            return anInstancenameArray;
        }
        else // no value filter collection
        {
            // (B) take the instance names to the client using 
            // enumerateInstanceNames(classname);

            try
            {
                // Without filters, only names are requested from the server.
                if (noSubclassesRequest)
                {
                    // The NoSubclasses variant limits the result to instances of the class itself.
                    anInstancenameArray = client.enumerateInstanceNamesNoSubclasses(aClassname);
                }
                else
                {
                    anInstancenameArray = client.enumerateInstanceNames(aClassname);
                }                
            }
            catch (LcrException e)
            {
                int aStatusCode = e.getStatusCode();
                String anAbapExcpCode = null;
                String aMsgText = e.getStatusName();

                if (aMsgText == null)
                {
                    aMsgText = "*** No message string contained in LcrException ***";
                }
                
                switch(aStatusCode)
                {
                    case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                    case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                    case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                    case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                    case 5  : anAbapExcpCode =  "NO_SUCH_CLASS"      ; break;
                    case 7  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                    default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                        aMsgText = aMsgText + unexpectedRetcode; 
                }
                
                raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
            }
            catch (CIMClientException e)
            {
                String anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
                String aMsgText = e.getMessage();

                if (aMsgText == null)
                {
                    aMsgText = "*** No message string contained in CIMClientException ***";
                }
                
                raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
            }
        }
        
        // Reached only on the unfiltered path after a successful call, since every failure throws.
        return anInstancenameArray;
    }

    //////////
    // setInstancenameFromInstanceID 
    void setInstancenameFromInstanceID() throws JCO.J2EEAbapException
    {
        final String methodName = "AbapSLDRequestHandler.setInstancenameFromInstanceID()";
        String classname;
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }
        
        // The class comes from the first CLASSNAMES entry, so it is required even though
        // INSTANCEID supplies the keys.
        classname = getFirstClassname();                        
        if (classname == null)
        {
            raiseAbapException("setInstancenameFromInstanceID: cannot construct instancename without classname", "ILLEGAL_ARGUMENTS");
        }
        // Null only when the INSTANCEID table was empty, since prepare creates the list only for
        // rows.
        if (instanceidNames == null)
        {
            raiseAbapException("setInstancenameFromInstanceID: cannot construct instancename without INSTANCEID rows", "ILLEGAL_ARGUMENTS");
        }
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"classname",classname);
        }
        
        // Without sent types, the map is replaced by the key property types of the class, and
        // every reference property of the class is recorded as "ref".
        if (!areInstanceidTypesPresent)
        {
            // Determine instanceid key properties types
            instanceidName2typeMap = new HashMap();
            // Only the key property map is filled; the general property map argument is null.
            extractPropertyTypeInfo(classname,instanceidName2typeMap,null);
        }
        
        // The initial size follows the type map, which after a class lookup may hold more entries
        // than INSTANCEID rows.
        CIMKeybindingList aCIMKeybindingList = CIMFactory.keybindingList(instanceidName2typeMap.size());
        // Key bindings are added in INSTANCEID row order.
        Iterator anIter = instanceidNames.iterator();
        while (anIter.hasNext())
        {
            CIMKeybinding aKeybinding = null;
            String aValue = null;
            String aType = null;
            
            String aPropertyName = (String)anIter.next();
            
            // The value check comes first, so a name missing from both maps reports the missing
            // value.
            if (instanceidName2valueMap.containsKey(aPropertyName))
            {
                aValue = (String)instanceidName2valueMap.get(aPropertyName);
            }
            else
            {
                // Cannot happen for names taken from instanceidNames, because prepare stores a
                // value for every listed name.
                raiseAbapException("setInstancenameFromInstanceID: value missing for key property: "+aPropertyName, "ILLEGAL_ARGUMENTS");    
            }

            // With class-derived types, a name that is neither a key property nor a reference of
            // the class fails here.
            if (instanceidName2typeMap.containsKey(aPropertyName))
            {
                aType = (String)instanceidName2typeMap.get(aPropertyName);
            }
            else
            {
                // Raised when an INSTANCEID name has no type after the lookup, for example a
                // misspelt key property.
                raiseAbapException("setInstancenameFromInstanceID: type missing for key property: "+aPropertyName, "ILLEGAL_ARGUMENTS");    
            }
            
            if (debugMode)
            {
                LocationLogger.debug(logger,"aPropertyName",aPropertyName);
                LocationLogger.debug(logger,"aValue",aValue);
                LocationLogger.debug(logger,"aType",aType);
            }

            // Reference keys need an object path parsed into a reference value instead of a typed
            // string.
            if (aType.equals("ref"))
            {
                // Consume aValue, create CIMValueReference
                CIMValueReference tmpCIMValueReference = instref2cimvalref(aValue);                            
                // The reference overload of keybinding takes no type argument.
                aKeybinding = CIMFactory.keybinding(aPropertyName,tmpCIMValueReference);
            }
            else
            {
                try
                {
                    // Other keys are built from name, type and value string; values that do not
                    // fit the type raise ItemConstructionExcp.
                    aKeybinding = CIMFactory.keybinding(aPropertyName,aType,aValue);
                }
                catch (ItemConstructionExcp e)
                {
                    // The construction exception is not passed on as cause, so only the name, type
                    // and value in the message describe the failure.
                    raiseAbapException(methodName + ": failed to construct keybinding for (name/type/value): "+aPropertyName+"/"+aType+"/"+aValue, "SLD_CLIENT_EXCEPTION");
                }
            }
            // Every INSTANCEID row yields one binding, so duplicate names yield duplicate
            // bindings.
            aCIMKeybindingList.addKeybinding(aKeybinding);            
        }
        // The class name plus the bindings form the instance name.
        CIMInstancename aCIMInstancename = CIMFactory.instancename(classname,aCIMKeybindingList);
        // Overwrites the instancename field, so the operation and any NAMEKEYMAP row use this
        // built string.
        instancename = aCIMInstancename.toString();
        if (debugMode)
        {
            LocationLogger.debug(logger,"instancename",instancename);
        }
    }
    
    //////////
    /** Extract information about the instance based on the class.
     * 
     * @param aClassname            Name of the class.
     * @param aKeyproperty2typeMap  Map for key properties (instance ID); if
     *                              given (i.e. non-null), an
     *                              *additional* function is performed: 
     *                              <li> Get all all keyproperties and add to 
     *                                   hashmap.
     * @param aProperty2TypeMap     Map for properties in general; if
     *                              given (i.e. non-null), an
     *                              *additional* function is performed: 
     *                              <li> Get all all properties and add to 
     *                                   hashmap.
     *                             
     */
    CIMClass extractPropertyTypeInfo(String aClassname, HashMap aKeyproperty2typeMap, HashMap aProperty2TypeMap) throws JCO.J2EEAbapException
    {
        CIMClass aCIMClass = null;
        final String methodName = "AbapSLDRequestHandler.extractPropertyTypeInfo()";

        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
            LocationLogger.debug(logger,"aClassname", aClassname);
        }
            
        try
        {
            // Fetches the full class definition once; both requested maps are filled from this
            // single object.
            aCIMClass = client.getCIMClass(aClassname,false,true,false,null);
        }
        catch (LcrException e)
        {
            int aStatusCode = e.getStatusCode();
            String anAbapExcpCode = null;
            String aMsgText = e.getStatusName();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in LcrException ***";
            }
            
            switch(aStatusCode)
            {
                case 1  : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ; break;
                case 2  : anAbapExcpCode =  "SECURITY_EXCEPTION"   ; break;
                case 3  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                case 4  : anAbapExcpCode =  "ILLEGAL_ARGUMENTS"     ; break;
                // Class lookups map code 6 to NO_SUCH_CLASS.
                case 6  : anAbapExcpCode =  "NO_SUCH_CLASS"      ; break; 
                default : anAbapExcpCode =      "SLD_SERVER_EXCEPTION"   ;
                    aMsgText = aMsgText + unexpectedRetcode; 
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }
        catch (CIMClientException e)
        {
            String anAbapExcpCode = "SLD_CLIENT_EXCEPTION";
            String aMsgText = e.getMessage();

            if (aMsgText == null)
            {
                aMsgText = "*** No message string contained in CIMClientException ***";
            }
            
            raiseAbapException(methodName + ": " + aMsgText, anAbapExcpCode, e);
        }

        // The key map receives key properties with their types and then every reference property
        // as "ref".
        if (aKeyproperty2typeMap != null) // Get all all keyproperties and add to hashmap.
        {
            // Key properties come from the class's key property collection; array properties are
            // not considered here.
            Iterator anIter = aCIMClass.getKeyProperties().iterator();
            while (anIter.hasNext())
            {
                CIMProperty aKeyProperty = (CIMProperty)anIter.next();
                
                String aPropertyName = aKeyProperty.getName();
                String aPropertyType = aKeyProperty.getType();
                if (debugMode)
                {
                    LocationLogger.debug(logger,"aPropertyName",aPropertyName);
                    LocationLogger.debug(logger,"aPropertyType",aPropertyType);
                }
                
                aKeyproperty2typeMap.put(aPropertyName,aPropertyType);
            }
            
            // The reference loop is not restricted to keys, so every reference property lands in
            // the key map, overwriting a same-named entry from the loop above.
            anIter = aCIMClass.getPropertyReferences().iterator();
            while (anIter.hasNext())
            {
                CIMPropertyReference aKeyPropertyReference = (CIMPropertyReference)anIter.next();
                
                String aPropertyName = aKeyPropertyReference.getName();
                if (debugMode)
                {
                    LocationLogger.debug(logger,"aPropertyName",aPropertyName);
                    LocationLogger.debug(logger,"TYPE_REF","ref" );
                }
                
                // References carry no type string, so the marker "ref" is stored, which later
                // selects the reference handling in setInstancenameFromInstanceID.
                aKeyproperty2typeMap.put(aPropertyName,"ref");
            }                            
        }
        
        // The general map receives scalar, array and reference properties, in that order; a later
        // put overwrites an earlier one of the same name.
        if (aProperty2TypeMap != null) // Get all all properties and add to hashmap.
        {
            Iterator anIter;
            // Scalar properties are recorded with their declared type string.
            anIter = aCIMClass.getPropertyIterator();
            while (anIter.hasNext())
            {
                CIMProperty aProperty = (CIMProperty)anIter.next();
                
                String aPropertyName = aProperty.getName();
                String aPropertyType = aProperty.getType();
                if (debugMode)
                {
                    LocationLogger.debug(logger,"aPropertyName",aPropertyName);
                    LocationLogger.debug(logger,"aPropertyType",aPropertyType);
                }
                
                aProperty2TypeMap.put(aPropertyName,aPropertyType);
            }
            
            // Array properties are recorded with the type string from the array; nothing marks
            // them as arrays in this map.
            anIter = aCIMClass.getPropertyArrayIterator();
            while (anIter.hasNext())
            {
                CIMPropertyArray aPropertyArray = (CIMPropertyArray)anIter.next();
                
                String aPropertyName = aPropertyArray.getName();
                String aPropertyType = aPropertyArray.getType();
                if (debugMode)
                {
                    LocationLogger.debug(logger,"aPropertyName",aPropertyName);
                    LocationLogger.debug(logger,"aPropertyType",aPropertyType);
                }
                
                // Array and scalar properties share this map, so callers cannot tell them apart
                // from the type alone.
                aProperty2TypeMap.put(aPropertyName,aPropertyType);
            }
            
            // References are recorded with the "ref" marker checked by the write paths.
            anIter = aCIMClass.getPropertyReferenceIterator();
            while (anIter.hasNext())
            {
                CIMPropertyReference aPropertyReference = (CIMPropertyReference)anIter.next();
                
                String aPropertyName = aPropertyReference.getName();
                if (debugMode)
                {
                    LocationLogger.debug(logger,"aPropertyName",aPropertyName);
                    LocationLogger.debug(logger,"TYPE_REF","ref" );
                }
                
                aProperty2TypeMap.put(aPropertyName,"ref");
            }                            
            
            // Both maps may be filled by a single call; the class is returned either way.
            return aCIMClass;
        }

        // Reached when no general property map was requested.
        return aCIMClass;
    }
    
    //////////
    void addProperties2instance(CIMInstance aCIMInstance) throws JCO.J2EEAbapException
    {
        final String methodName = "AbapSLDRequestHandler.addProperties2instance()";
        CIMProperty tmpCIMProperty;
        CIMPropertyReference tmpCIMPropertyReference;
        String tmpPropertyValue;
        CIMValueReference tmpCIMValueReference;
        ArrayList tmpPropertyValueList;
        CIMValueArray tmpCIMValueArray;
        CIMPropertyArray tmpCIMPropertyArray;
        String tmpPropertyName;
        String tmpPropertyType;

        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
            LocationLogger.debug(logger,"propertysetNames",propertysetNames);
        }

        // Return if there are no properties at all to add.
        if (propertysetNames == null)
        {
            // With no PROPERTYSET rows the instance is left as built by the caller.
            return;
        }
        
        // The instance's own class decides which property types are fetched.
        String localClassname = aCIMInstance.getClassname();

        // The type map is replaced only when no PROPERTYSET row carried a type; otherwise the sent
        // types are used as they are.
        if (!arePropertysetTypesPresent)
        {
            propertysetName2typeMap = new HashMap();
            // Fills the map with every property, array and reference type of the class.
            extractPropertyTypeInfo(localClassname,null,propertysetName2typeMap);
        }
    
        // Properties are added in PROPERTYSET row order; a name sent twice is added twice.
        Iterator iterator = propertysetNames.iterator();
        while(iterator.hasNext())
        {
            // process all elements of the iterator.
            tmpPropertyName = (String)iterator.next();
            if (debugMode)
            {
                LocationLogger.debug(logger,"tmpPropertyName",tmpPropertyName);
            }

            // A property with no type, for example one unknown to the class, stops the whole
            // build.
            tmpPropertyType = (String)propertysetName2typeMap.get(tmpPropertyName);
            // Both null and empty types count as missing.
            if (tmpPropertyType == null || tmpPropertyType.length() == 0)
            {
                // Reported as a client exception, unlike the ILLEGAL_ARGUMENTS used for untyped
                // requests elsewhere.
                raiseAbapException(methodName + ": missing type for property: "+tmpPropertyName, "SLD_CLIENT_EXCEPTION");
            }
            
            if (debugMode)
            {
                LocationLogger.debug(logger,"tmpPropertyType",tmpPropertyType);
            }

            // Array properties are checked first, so a name present in both maps is sent as an
            // array.
            tmpPropertyValueList = (ArrayList)propertysetName2valueArrayMap.get(tmpPropertyName);
            if (tmpPropertyValueList != null) // array property    
            {
                tmpCIMPropertyArray = null;
                // Sized from the collected ARRAYSET values; an array with no ARRAYSET rows becomes
                // an empty value array.
                String[] tmpStringArray = new String[tmpPropertyValueList.size()];
                // Values stay strings; the element type comes from the type given to the property
                // array below.
                tmpCIMValueArray = CIMFactory.valueArray((String[])tmpPropertyValueList.toArray(tmpStringArray));
                try
                {
                    tmpCIMPropertyArray = CIMFactory.propertyArray(tmpPropertyName,tmpPropertyType);
                }
                catch (ItemConstructionExcp e)
                {
                    raiseAbapException(methodName + ": failed to construct propertyArray: "+tmpPropertyName, "SLD_CLIENT_EXCEPTION", e);
                }
                // Reached only when construction succeeded, because a failure above throws.
                tmpCIMPropertyArray.setValueArray(tmpCIMValueArray);
                aCIMInstance.addPropertyArray(tmpCIMPropertyArray);
            }
            else
            {
                // The scalar value may be empty; the property factory decides whether it fits the
                // type.
                tmpPropertyValue = (String)propertysetName2valueMap.get(tmpPropertyName);
                if (debugMode)
                {
                    LocationLogger.debug(logger,"tmpPropertyValue",tmpPropertyValue);
                }

                // The "ref" marker, whether sent or from the class lookup, selects reference
                // handling.
                if (tmpPropertyType.equals("ref"))
                {
                    // Consume tmpPropertyValue, create CIMPropertyReference
                    tmpCIMValueReference = instref2cimvalref(tmpPropertyValue);                
                    // The parsed reference is added as a reference property, not as a plain
                    // property.
                    tmpCIMPropertyReference = CIMFactory.propertyReference(tmpPropertyName,tmpCIMValueReference);
                    aCIMInstance.addPropertyReference(tmpCIMPropertyReference);
                }
                else
                {
                    // Consume tmpPropertyValue, create CIMProperty
                    tmpCIMProperty = null;
                    try
                    {
                        // Type and value strings are checked by the factory, which throws
                        // ItemConstructionExcp on a mismatch.
                        tmpCIMProperty = CIMFactory.property(tmpPropertyName,tmpPropertyType,tmpPropertyValue);
                    }
                    catch (ItemConstructionExcp e)
                    {
                        raiseAbapException(methodName + ": failed to construct property: "+tmpPropertyName, "SLD_CLIENT_EXCEPTION", e);
                    }
                    aCIMInstance.addProperty(tmpCIMProperty);
                }
            }
        }
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"aCIMInstance",aCIMInstance);
        }
    }    

    //////////
    // instref2cimvalref
    CIMValueReference instref2cimvalref(String anInstrefString) throws JCO.J2EEAbapException
    {
        CIMValueReference tmpCIMValueReference = null;
        final String methodName = "AbapSLDRequestHandler.instref2cimvalref";
        ICIMObjRef tmpObjRef = null;
        
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
            LocationLogger.debug(logger,"anInstrefString",anInstrefString);
        }
        
        try
        {
            // Parses the string into an object path; unparsable strings raise SLD_CLIENT_EXCEPTION
            // with the string in the message.
            tmpObjRef = CIMFactory.createObjPathFromString(anInstrefString);
        }
        catch (LcrException e)
        {
            raiseAbapException(methodName + ": failed to createObjPathFromString: "+anInstrefString, "SLD_CLIENT_EXCEPTION", e);
        }
        
        // Accepts three forms of instance reference, checked in this order: instance name, local
        // instance path and full instance path.
        if (tmpObjRef instanceof CIMInstancename)
        {
            tmpCIMValueReference = CIMFactory.valueReference((CIMInstancename)tmpObjRef);
        }
        else if (tmpObjRef instanceof CIMLocalinstancepath)
        {
            tmpCIMValueReference = CIMFactory.valueReference((CIMLocalinstancepath)tmpObjRef);
        }
        else if (tmpObjRef instanceof CIMInstancepath)
        {
            tmpCIMValueReference = CIMFactory.valueReference((CIMInstancepath)tmpObjRef);
        }
        else
        {
            // Any other kind of object path, such as one naming a class, is rejected.
            raiseAbapException(methodName + ": bad type (not an instance reference): "+tmpObjRef.getClass(), "SLD_CLIENT_EXCEPTION");
        }
        
        // Non-null whenever this line is reached, since every rejection above throws.
        return tmpCIMValueReference;
    }

    //////////
    int getNextUnusedArrayKey()
    {
        final String methodName = "AbapSLDRequestHandler.getNextUnusedArrayKey()";
            
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }
        
        // Returns the current value and then advances, so successive calls return 1, 2, 3 within
        // one handler.
        int key2return = nextUnusedArrayKey;
        
        // The counter is never reset, which keeps keys unique across every table written during
        // the request.
        ++nextUnusedArrayKey;
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"key2return",key2return);
            LocationLogger.debug(logger,"nextUnusedArrayKey",nextUnusedArrayKey);
        }

        // The key returned here must be used for both the header row and its ARRAYVALUEMAP rows.
        return key2return;
    }
    
    //////////
    String getFirstClassname()
    {
        String classname2return = null;
        final String methodName = "AbapSLDRequestHandler.getFirstClassname()";
            
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }
        
        // Null when no CLASSNAMES rows were sent; when the array exists it has at least one entry.
        if (classnameArray != null)
        {
            // Later class names are never looked at by this method.
            classname2return = classnameArray[0];
        }
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"classname2return",classname2return);
        }
        
        return classname2return;
    }
    
    //////////
    String getClassnameFromInstancename(String anInstancename) throws JCO.J2EEAbapException
    {
        String classname2return = null;
        final String methodName = "AbapSLDRequestHandler.getClassnameFromInstancename()";
            
        if (debugMode)
        {
            LocationLogger.som_debug(logger, methodName);
        }
        
        // Extract classname from instancename (up to 1st dot)
        int firstDot = anInstancename.indexOf(".");
        // A dot at index 0 or no dot at all (-1) yields no class name: "Cls.Key=1" gives "Cls",
        // while ".Key=1" and "Cls" give null.
        if (firstDot > 0)
        {
            // Everything before the first dot is taken, so a class name that itself contains a dot
            // would be cut short.
            classname2return = anInstancename.substring(0,firstDot);
        }
        
        if (debugMode)
        {
            LocationLogger.debug(logger,"classname2return",classname2return);
        }
        
        // Callers treat null as "no class name" and raise ILLEGAL_ARGUMENTS.
        return classname2return;
    }
    
    //////////
    void completeValuefilterTypeInfo(String aClassname) throws JCO.J2EEAbapException
    {
        // Get the type information for the value filter (if not already there!)
        if (valueFilterCollection != null && !areValuefilterTypesPresent)
        {   
            // The map covers scalar, array and reference properties of the class, and
            // setTypeFromHash assigns each filter the type of its property.
            HashMap aProperty2TypeMap = new HashMap();
            // Get the types of all properties in all cases.
            extractPropertyTypeInfo(aClassname, null, aProperty2TypeMap);
            // Assign the corresponding types to all value filter.
            valueFilterCollection.setTypeFromHash(aProperty2TypeMap);            
        }
    }
    
    //////////
    void setMessage(String aMsg) throws JCO.J2EEAbapException
    {
        // Add corresponding text into the MESSAGE parameter of the interface
        exportList.setValue(aMsg,"MESSAGE");
    }

    //////////

    boolean getDebugMode()
    {
        return  debugMode;
    }
    
    //////////

    private boolean isValidString(String aString)
    {
        // Null or empty is invalid; whitespace-only strings such as " " count as valid.
        boolean tmpSuccess = true;
        
        // length() is never negative, so this tests for the empty string.
        if (aString == null || aString.length() <= 0)
        {
            tmpSuccess = false;
        }
        
        return tmpSuccess;
    }
    
    //////////

    private void forceValidString(String aString) throws JCO.J2EEAbapException
    {
        // Throws directly with ILLEGAL_ARGUMENTS, without setting MESSAGE and without checking the
        // function's exception list as raiseAbapException does.
        if (!isValidString(aString))
        {
            String aMsg;
            if (aString == null)
            {
                aMsg = "(null)";
            }
            else
            {
                aMsg = "empty";
            }
            // The text only tells null from empty; it does not name the parameter that failed.
            JCO.AbapException anExcp = new JCO.AbapException("ILLEGAL_ARGUMENTS","Invalid string: " + aMsg);
            // Wrapped so the JCO layer delivers it to the ABAP caller as a classic exception.
            throw new JCO.J2EEAbapException(anExcp);
        }
    }
    
    //////////

    /** Raises an ABAP exception from within the Java part of a JCO Function
     * module.
     * <p>
     * The message text is set in the MESSAGE field of the export parameters.
     * <p>
     * If the given exception key is defined for the JCO function module, an
     * exception with that key and the message is raised; otherwise an
     * SLD_CLIENT_EXCEPTION reporting the unknown key is raised.
     */
    void raiseAbapException(String aMsg, String aJCOExceptionKey, Exception anException) throws JCO.J2EEAbapException
    {
        // MESSAGE is written first so the ABAP caller sees the text even if the key turns out to
        // be undeclared.
        setMessage(aMsg);
        
        // The cause and its stack are logged only in debug mode.
        if (anException != null && debugMode)
        {
            LocationLogger.debug(logger,aMsg,anException);
        }
        
        // Create and raise ABAP exception
        JCO.AbapException anExcp;
        
        // The key must be declared by the function module; the list was read in the constructor.
        anExcp = getAbapException(aJCOExceptionKey);
        
        // An undeclared key, for example NO_SUCH_PROPERTY on a function that lacks it, turns into
        // SLD_CLIENT_EXCEPTION and overwrites MESSAGE with the lookup failure.
        if (anExcp == null)
        {
            // The fallback key itself is not checked against the declared list.
            String getExcpFailure = "*** FATAL: failed to get ABAP exception for key: " + aJCOExceptionKey + " ***";
            setMessage(getExcpFailure);
            anExcp = new JCO.AbapException("SLD_CLIENT_EXCEPTION",getExcpFailure);
        }
        else
        {
            // A new exception carries the given key and message, instead of the entry found in the
            // list.
            anExcp = new JCO.AbapException(aJCOExceptionKey,aMsg);
        }
        // Throws on every path, which is what lets callers continue after a catch block as if the
        // error cannot return.
        throw new JCO.J2EEAbapException(anExcp);
    }

    /**
     * Convenience overload for errors that have no underlying Java exception.
     */
    void raiseAbapException(String aMsg, String aJCOExceptionKey) throws JCO.J2EEAbapException
    {
        raiseAbapException(aMsg, aJCOExceptionKey, null);
    }

    //////////

    /** Returns an Abap exception instance from within the set which has been
     * defined for the JCO function module. 
     * Returns null if the list does not contain an exception with the given key.
     */        
    JCO.AbapException getAbapException(String key)
    {
        // Linear search over the declared exceptions, comparing keys case-sensitively; the first
        // match wins.
        for(int i = 0; i < abapExceptions.length; ++i)
        {
            // Calls equals on the given key, so the key argument must not be null.
            if(key.equals(abapExceptions[i].getKey()))
            {
                return abapExceptions[i];
            }
        }
        // Logged regardless of debug mode, because the ABAP caller then receives the fallback key
        // instead of the intended one.
        logger.error("Failed to map exception key <" + key + "> to corresponding JCO.AbapException");
        // Null tells raiseAbapException to fall back to SLD_CLIENT_EXCEPTION.
        return null;
    }
} // end of AbapSLDRequestHandler
