/*
 * Stand-in for SAP's CIM client API CIMItem (SAP's libraries cannot be had here): the base of every CIM element.
 */
package com.sap.lcr.api.cim;

import java.io.Serializable;

public abstract class CIMItem implements Serializable {
}
