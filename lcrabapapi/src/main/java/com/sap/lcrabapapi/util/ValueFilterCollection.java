/*
 * Combines ValueFilter objects into a single AND test over a CIM instance, checking them in
 * insertion order. Filters built without a type need setTypeFromHash to type each one from a
 * property-name map before match can compare typed limits.
 */
package com.sap.lcrabapapi.util;

import com.sap.lcr.api.cim.CIMInstance;
import com.sap.lcr.api.log.LocationLogger;
import com.sap.lcr.api.log.Logger;
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ValueFilterCollection {
    
    static Logger logger = Logger.getLogger(ValueFilterCollection.class.getName());

    ArrayList filterCollection = new ArrayList();
    
    boolean debugMode;
    AbapSLDRequestHandler requestHandler;
    
    ValueFilterCollection (AbapSLDRequestHandler aHandler) {
        requestHandler = aHandler;
        debugMode = aHandler.getDebugMode();
    }
    
    void addFilter (ValueFilter aValueFilter) {
        filterCollection.add(aValueFilter);
    }
    
    /**
     * Stops at the first filter that rejects the instance, so later filters are not evaluated; an
     * empty collection matches every instance.
     */
    boolean match(CIMInstance anInstance) throws JCO.J2EEAbapException {
        if (debugMode) LocationLogger.debug(logger, "anInstance", anInstance, "(com/sap/lcrabapapi/util/ValueFilterCollection.java:59)");
        for (Iterator anIter = filterCollection.iterator(); anIter.hasNext();) {
            ValueFilter aFilter = (ValueFilter)anIter.next();
			if (!aFilter.match(anInstance)) return false;
        }
        return true;
    }
    
    void setTypeFromHash (HashMap aPropertyName2typeHash) throws JCO.J2EEAbapException {
        for (Iterator anIter = filterCollection.iterator(); anIter.hasNext();) {
            ValueFilter aFilter = (ValueFilter)anIter.next();
			aFilter.setTypeFromHash(aPropertyName2typeHash);
        }
    }

}
