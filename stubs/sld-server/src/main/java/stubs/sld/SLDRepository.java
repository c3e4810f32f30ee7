/*
 * Part of the SLD stand-in (the SLD cannot be had here): the classes read from the data file, the
 * instances kept in memory, and the CIM operations on them, which fail with CIM status codes.
 */
package stubs.sld;

import com.sap.lcr.api.cim.CIMClass;
import com.sap.lcr.api.cim.CIMFactory;
import com.sap.lcr.api.cim.CIMInstance;
import com.sap.lcr.api.cim.CIMInstancename;
import com.sap.lcr.api.cim.CIMInstancepath;
import com.sap.lcr.api.cim.CIMItemWAWQ;
import com.sap.lcr.api.cim.CIMKeybinding;
import com.sap.lcr.api.cim.CIMKeybindingList;
import com.sap.lcr.api.cim.CIMObjectpath;
import com.sap.lcr.api.cim.CIMProperty;
import com.sap.lcr.api.cim.CIMPropertyArray;
import com.sap.lcr.api.cim.CIMPropertyContainer;
import com.sap.lcr.api.cim.CIMPropertyReference;
import com.sap.lcr.api.cim.CIMPropertyValue;
import com.sap.lcr.api.cim.CIMQualifier;
import com.sap.lcr.api.cim.CIMValue;
import com.sap.lcr.api.cim.CIMValueArray;
import com.sap.lcr.api.cim.CIMValueNamedInstance;
import com.sap.lcr.api.cim.CIMValueObjectWithPath;
import com.sap.lcr.api.cim.CIMValueReference;
import com.sap.lcr.api.cim.ItemConstructionExcp;
import com.sap.lcr.api.cimclient.LcrException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * Holds the state behind every CIM call the server receives. Each call runs under the object's
 * lock and first records the client's Host header, which path puts into the full instance paths
 * that associator and reference results carry. Instance names are turned into map keys by canon,
 * with lower-cased names and sorted keys, so lookups ignore the spelling and key order the client
 * sends. Class lookups go through the class tree built from the model, and inherited properties
 * come first. Stored instances last only as long as the process, unlike the SLD, which keeps them
 * in its database.
 */
class SLDRepository {

  static final String NAMESPACE = "sld/active";

  static class ClassDef {
    String name;
    String superName;
    ArrayList qualifiers;
    ArrayList props = new ArrayList();
  }

  static class PropDef {
    String name;
    String type;
    String refClass;
    String origin;
    boolean array;
    boolean key;
    ArrayList qualifiers;
  }

  static class Stored {
    String className;
    CIMInstancename name;
    LinkedHashMap values = new LinkedHashMap();
  }

  LinkedHashMap classes;
  LinkedHashMap instances = new LinkedHashMap();
  String objectServer;
  /** host:port as the client addressed this server, for full instance paths */
  String host;

  SLDRepository(LinkedHashMap theClasses, String anObjectServer) {
    classes = theClasses;
    objectServer = anObjectServer;
  }

  synchronized Object call(String anOperation, Object[] a, String aHost) throws LcrException {
    host = aHost;
    if (anOperation.equals("getObjectServer")) return objectServer;
    // Index 3 is never read, although indexes 1, 2 and 4 follow the DMTF GetClass order, in which
    // that place holds IncludeClassOrigin. So no class origin is ever added to the answer, where a
    // CIM server adds origins when the flag is set.
    if (anOperation.equals("getClass")) return getCIMClass((String) a[0], is(a[1]), is(a[2]), (String[]) a[4]);
    if (anOperation.equals("enumerateInstanceNames")) return enumerateInstanceNames((String) a[0], is(a[1]));
    if (anOperation.equals("enumerateInstances")) return enumerateInstances((String) a[0], is(a[1]), is(a[2]), is(a[3]), is(a[4]), (String[]) a[6]);
    if (anOperation.equals("createInstance")) return createInstance((CIMInstance) a[0]);
    if (anOperation.equals("getInstance")) {
      Stored tmpStored = find((String) a[0]);
      // Index 3, IncludeClassOrigin in the DMTF GetInstance order that indexes 1, 2 and 4 follow,
      // is not read here either. Deep inheritance is fixed at true, so every property of the
      // stored class can be returned.
      return build(tmpStored, tmpStored.className, is(a[1]), true, is(a[2]), (String[]) a[4]);
    }
    if (anOperation.equals("modifyInstance")) return modifyInstance((String) a[0], (CIMInstance) a[1]);
    if (anOperation.equals("deleteInstance")) {
      instances.remove(canon(find((String) a[0]).name));
      return null;
    }
    if (anOperation.equals("getProperty")) return getProperty((String) a[0], (String) a[1]);
    if (anOperation.equals("setProperty")) return setProperty((String) a[0], (String) a[1], a[2]);
    if (anOperation.equals("associatorNames") || anOperation.equals("associators"))
      return associators((String) a[0], (String) a[1], (String) a[2], (String) a[3], (String) a[4], anOperation.equals("associators"), a.length > 5 && is(a[5]), a.length > 7 ? (String[]) a[7] : null);
    if (anOperation.equals("referenceNames") || anOperation.equals("references"))
      return references((String) a[0], (String) a[1], (String) a[2], anOperation.equals("references"), a.length > 3 && is(a[3]), a.length > 5 ? (String[]) a[5] : null);
    throw new LcrException(7, "Operation not supported: " + anOperation);
  }

  static boolean is(Object aFlag) {
    return ((Boolean) aFlag).booleanValue();
  }

  static boolean given(String aValue) {
    return aValue != null && aValue.length() > 0;
  }

  ClassDef classDef(String aName, int aStatus) throws LcrException {
    ClassDef theClass = aName == null ? null : (ClassDef) classes.get(aName.toLowerCase());
    if (theClass == null) throw new LcrException(aStatus, "No such class: " + aName);
    return theClass;
  }

  /** The properties of a class, inherited ones first. */
  ArrayList allProps(ClassDef aClass) {
    ArrayList theProps = aClass.superName == null ? new ArrayList() : allProps((ClassDef) classes.get(aClass.superName.toLowerCase()));
    theProps.addAll(aClass.props);
    return theProps;
  }

  PropDef prop(ClassDef aClass, String aName) {
    for (Iterator i = allProps(aClass).iterator(); i.hasNext();) {
      PropDef tmpProp = (PropDef) i.next();
      if (tmpProp.name.equalsIgnoreCase(aName)) return tmpProp;
    }
    return null;
  }

  boolean isA(String aClassname, String anAncestor) {
    for (ClassDef c = (ClassDef) classes.get(aClassname.toLowerCase()); c != null; c = c.superName == null ? null : (ClassDef) classes.get(c.superName.toLowerCase()))
      if (c.name.equalsIgnoreCase(anAncestor)) return true;
    return false;
  }

  /** The same text for every spelling of one instance name: lower-case names, keys sorted. */
  static String canon(CIMInstancename aName) {
    TreeMap tmpKeys = new TreeMap();
    for (Iterator i = aName.getKeybindingList().iterator(); i.hasNext();) {
      CIMKeybinding tmpKey = (CIMKeybinding) i.next();
      tmpKeys.put(tmpKey.getName().toLowerCase(), tmpKey.getValueReference() != null ? canon(tmpKey.getValueReference().getInstancename()) : tmpKey.getValue());
    }
    return aName.getClassname().toLowerCase() + "." + tmpKeys;
  }

  Stored find(String aName) throws LcrException {
    Stored theStored = (Stored) instances.get(canon(CIMFactory.createInstancenameFromString(aName)));
    if (theStored == null) throw new LcrException(6, "No such instance: " + aName);
    return theStored;
  }

  CIMInstancepath path(Stored aStored) {
    return new CIMInstancepath(host, NAMESPACE, aStored.name);
  }

  /** A value of an item sent by the client: a String, a String[] or a CIMValueReference. */
  static Object valueOf(Object anItem) {
    if (anItem instanceof CIMPropertyValue) anItem = ((CIMPropertyValue) anItem).getValue();
    if (anItem instanceof CIMProperty) return ((CIMProperty) anItem).getValue();
    if (anItem instanceof CIMValue) return ((CIMValue) anItem).getStringvalue();
    if (anItem instanceof CIMPropertyArray) anItem = ((CIMPropertyArray) anItem).getValueArray();
    if (anItem instanceof CIMValueArray) return ((CIMValueArray) anItem).toStringArray();
    if (anItem instanceof CIMPropertyReference) return ((CIMPropertyReference) anItem).getValueReference();
    return anItem;
  }

  /**
   * Checks a value against the property's type: an unknown property gives 12 (4 outside
   * setProperty), a value that does not fit it 13 (4 outside setProperty).
   */
  PropDef checked(ClassDef aClass, String aName, Object aValue, boolean isSetProperty) throws LcrException {
    PropDef theProp = prop(aClass, aName);
    if (theProp == null) throw new LcrException(isSetProperty ? 12 : 4, "No property " + aName + " in class " + aClass.name);
    boolean isValid = theProp.refClass != null ? aValue instanceof CIMValueReference && isA(((CIMValueReference) aValue).getInstancename().getClassname(), theProp.refClass)
      : theProp.array ? aValue instanceof String[] : aValue instanceof String;
    try {
      String[] tmpValues = aValue instanceof String ? new String[] {(String) aValue} : aValue instanceof String[] ? (String[]) aValue : new String[0];
      for (int i = 0; i < tmpValues.length && isValid; i++) CIMFactory.checkValue(theProp.type, tmpValues[i]);
    } catch (ItemConstructionExcp e) {
      isValid = false;
    }
    if (!isValid) throw new LcrException(isSetProperty ? 13 : 4, "Value " + (aValue instanceof String[] ? Arrays.asList((String[]) aValue) : aValue)
      + " does not fit property " + theProp.name + " of type " + (theProp.refClass != null ? theProp.refClass + " REF" : theProp.type + (theProp.array ? "[]" : "")));
    return theProp;
  }

  static ArrayList items(CIMInstance anInstance) {
    ArrayList theItems = new ArrayList();
    for (Iterator i = anInstance.getPropertyIterator(); i.hasNext();) theItems.add(i.next());
    for (Iterator i = anInstance.getPropertyArrayIterator(); i.hasNext();) theItems.add(i.next());
    for (Iterator i = anInstance.getPropertyReferenceIterator(); i.hasNext();) theItems.add(i.next());
    return theItems;
  }

  CIMInstancename createInstance(CIMInstance anInstance) throws LcrException {
    ClassDef tmpClass = classDef(anInstance.getClassname(), 5);
    Stored theStored = new Stored();
    theStored.className = tmpClass.name;
    for (Iterator i = items(anInstance).iterator(); i.hasNext();) {
      CIMItemWAWQ tmpItem = (CIMItemWAWQ) i.next();
      PropDef tmpProp = checked(tmpClass, tmpItem.getName(), valueOf(tmpItem), false);
      // Only properties the client sends are stored, since PropDef carries no default value. A CIM
      // server would give the other properties their class defaults or NULL.
      theStored.values.put(tmpProp.name.toLowerCase(), valueOf(tmpItem));
    }
    CIMKeybindingList tmpKeys = CIMFactory.keybindingList(2);
    for (Iterator i = allProps(tmpClass).iterator(); i.hasNext();) {
      PropDef tmpProp = (PropDef) i.next();
      if (!tmpProp.key) continue;
      Object tmpValue = theStored.values.get(tmpProp.name.toLowerCase());
      if (tmpValue == null) throw new LcrException(4, "Key property " + tmpProp.name + " is not set");
      try {
        tmpKeys.addKeybinding(tmpProp.refClass != null ? CIMFactory.keybinding(tmpProp.name, (CIMValueReference) tmpValue)
          : CIMFactory.keybinding(tmpProp.name, tmpProp.type, (String) tmpValue));
      } catch (ItemConstructionExcp e) {
        throw new LcrException(4, e.getMessage());
      }
    }
    theStored.name = CIMFactory.instancename(tmpClass.name, tmpKeys);
    if (instances.containsKey(canon(theStored.name))) throw new LcrException(11, "Instance already exists: " + theStored.name);
    instances.put(canon(theStored.name), theStored);
    return theStored.name;
  }

  /** Replaces the properties the given instance carries; key properties stay as they are. */
  Object modifyInstance(String aName, CIMInstance anInstance) throws LcrException {
    Stored tmpStored = find(aName);
    ClassDef tmpClass = classDef(tmpStored.className, 5);
    LinkedHashMap tmpValues = new LinkedHashMap(tmpStored.values);
    for (Iterator i = items(anInstance).iterator(); i.hasNext();) {
      CIMItemWAWQ tmpItem = (CIMItemWAWQ) i.next();
      PropDef tmpProp = checked(tmpClass, tmpItem.getName(), valueOf(tmpItem), false);
      if (!tmpProp.key) tmpValues.put(tmpProp.name.toLowerCase(), valueOf(tmpItem));
    }
    tmpStored.values = tmpValues;
    return null;
  }

  CIMPropertyValue getProperty(String aName, String aPropertyName) throws LcrException {
    Stored tmpStored = find(aName);
    PropDef tmpProp = prop(classDef(tmpStored.className, 5), aPropertyName);
    if (tmpProp == null) throw new LcrException(12, "No property " + aPropertyName + " in class " + tmpStored.className);
    Object tmpValue = tmpStored.values.get(tmpProp.name.toLowerCase());
    if (tmpValue instanceof String) return CIMFactory.propertyValue(CIMFactory.value((String) tmpValue));
    if (tmpValue instanceof String[]) return CIMFactory.propertyValue(CIMFactory.valueArray((String[]) tmpValue));
    return CIMFactory.propertyValue((CIMValueReference) tmpValue);
  }

  Object setProperty(String aName, String aPropertyName, Object aValue) throws LcrException {
    Stored tmpStored = find(aName);
    PropDef tmpProp = checked(classDef(tmpStored.className, 5), aPropertyName, valueOf(aValue), true);
    if (tmpProp.key) throw new LcrException(4, "Key property " + tmpProp.name + " cannot be set");
    tmpStored.values.put(tmpProp.name.toLowerCase(), valueOf(aValue));
    return null;
  }

  CIMClass getCIMClass(String aName, boolean localOnly, boolean includeQualifiers, String[] thePropertyList) throws LcrException {
    ClassDef tmpClass = classDef(aName, 6);
    CIMClass theClass = CIMFactory.cimClass(tmpClass.name);
    if (includeQualifiers) for (Iterator i = tmpClass.qualifiers.iterator(); i.hasNext();) theClass.addQualifier((CIMQualifier) i.next());
    for (Iterator i = (localOnly ? tmpClass.props : allProps(tmpClass)).iterator(); i.hasNext();) {
      PropDef tmpProp = (PropDef) i.next();
      if (thePropertyList == null || named(thePropertyList, tmpProp.name)) add(theClass, tmpProp, null, includeQualifiers);
    }
    return theClass;
  }

  static boolean named(String[] theNames, String aName) {
    for (int i = 0; i < theNames.length; i++) if (theNames[i].equalsIgnoreCase(aName)) return true;
    return false;
  }

  static void add(CIMPropertyContainer aTarget, PropDef aProp, Object aValue, boolean includeQualifiers) throws LcrException {
    CIMItemWAWQ tmpItem;
    try {
      if (aProp.refClass != null) {
        tmpItem = CIMFactory.propertyReference(aProp.name, (CIMValueReference) aValue);
        aTarget.addPropertyReference((CIMPropertyReference) tmpItem);
      } else if (aProp.array) {
        tmpItem = CIMFactory.propertyArray(aProp.name, aProp.type);
        if (aValue != null) ((CIMPropertyArray) tmpItem).setValueArray(CIMFactory.valueArray((String[]) aValue));
        aTarget.addPropertyArray((CIMPropertyArray) tmpItem);
      } else {
        tmpItem = CIMFactory.property(aProp.name, aProp.type, (String) aValue);
        aTarget.addProperty((CIMProperty) tmpItem);
      }
    } catch (ItemConstructionExcp e) {
      throw new LcrException(1, e.getMessage());
    }
    if (includeQualifiers) for (Iterator i = aProp.qualifiers.iterator(); i.hasNext();) tmpItem.addQualifier((CIMQualifier) i.next());
  }

  /**
   * The instance as the client sees it: localOnly keeps the properties declared in the named
   * class, deepInheritance false drops those that its subclasses add.
   */
  CIMInstance build(Stored aStored, String aNamedClass, boolean localOnly, boolean deepInheritance, boolean includeQualifiers, String[] thePropertyList) throws LcrException {
    ClassDef tmpClass = classDef(aStored.className, 5);
    ClassDef tmpNamedClass = classDef(aNamedClass, 5);
    CIMInstance theInstance = CIMFactory.instance(tmpClass.name);
    if (includeQualifiers) for (Iterator i = tmpClass.qualifiers.iterator(); i.hasNext();) theInstance.addQualifier((CIMQualifier) i.next());
    for (Iterator i = allProps(tmpClass).iterator(); i.hasNext();) {
      PropDef tmpProp = (PropDef) i.next();
      Object tmpValue = aStored.values.get(tmpProp.name.toLowerCase());
      // A property with no stored value is skipped. A CIM server still lists such a property in
      // the instance, with a NULL value.
      if (tmpValue == null || (localOnly && !tmpProp.origin.equalsIgnoreCase(tmpNamedClass.name))
          || (!deepInheritance && prop(tmpNamedClass, tmpProp.name) == null)
          || (thePropertyList != null && !named(thePropertyList, tmpProp.name))) continue;
      add(theInstance, tmpProp, tmpValue, includeQualifiers);
    }
    return theInstance;
  }

  ArrayList selected(String aClassname, boolean withSubclasses) throws LcrException {
    ClassDef tmpClass = classDef(aClassname, 5);
    ArrayList theStored = new ArrayList();
    for (Iterator i = instances.values().iterator(); i.hasNext();) {
      Stored tmpStored = (Stored) i.next();
      if (withSubclasses ? isA(tmpStored.className, tmpClass.name) : tmpStored.className.equals(tmpClass.name)) theStored.add(tmpStored);
    }
    return theStored;
  }

  CIMInstancename[] enumerateInstanceNames(String aClassname, boolean withSubclasses) throws LcrException {
    ArrayList tmpStored = selected(aClassname, withSubclasses);
    CIMInstancename[] theNames = new CIMInstancename[tmpStored.size()];
    for (int i = 0; i < theNames.length; i++) theNames[i] = ((Stored) tmpStored.get(i)).name;
    return theNames;
  }

  CIMValueNamedInstance[] enumerateInstances(String aClassname, boolean withSubclasses, boolean localOnly, boolean deepInheritance,
      boolean includeQualifiers, String[] thePropertyList) throws LcrException {
    ArrayList tmpStored = selected(aClassname, withSubclasses);
    CIMValueNamedInstance[] theInstances = new CIMValueNamedInstance[tmpStored.size()];
    for (int i = 0; i < theInstances.length; i++) {
      Stored tmp = (Stored) tmpStored.get(i);
      theInstances[i] = new CIMValueNamedInstance(tmp.name, build(tmp, aClassname, localOnly, deepInheritance, includeQualifiers, thePropertyList));
    }
    return theInstances;
  }

  /** The association instances that refer to the named instance: pairs of the instance and the role that refers. */
  ArrayList associations(String aName, String anAssocClass, String aRole) throws LcrException {
    String tmpTarget = canon(CIMFactory.createInstancenameFromString(aName));
    ArrayList theAssociations = new ArrayList();
    for (Iterator i = instances.values().iterator(); i.hasNext();) {
      Stored tmpStored = (Stored) i.next();
      if (given(anAssocClass) && !isA(tmpStored.className, anAssocClass)) continue;
      for (Iterator p = allProps(classDef(tmpStored.className, 5)).iterator(); p.hasNext();) {
        PropDef tmpProp = (PropDef) p.next();
        CIMValueReference tmpRef = tmpProp.refClass == null ? null : (CIMValueReference) tmpStored.values.get(tmpProp.name.toLowerCase());
        if (tmpRef != null && canon(tmpRef.getInstancename()).equals(tmpTarget) && (!given(aRole) || aRole.equalsIgnoreCase(tmpProp.name)))
          theAssociations.add(new Object[] {tmpStored, tmpProp});
      }
    }
    return theAssociations;
  }

  Object associators(String aName, String anAssocClass, String aResultClass, String aRole, String aResultRole,
      boolean withInstances, boolean includeQualifiers, String[] thePropertyList) throws LcrException {
    LinkedHashMap tmpResults = new LinkedHashMap();
    for (Iterator i = associations(aName, anAssocClass, aRole).iterator(); i.hasNext();) {
      Object[] tmpPair = (Object[]) i.next();
      Stored tmpAssociation = (Stored) tmpPair[0];
      for (Iterator p = allProps(classDef(tmpAssociation.className, 5)).iterator(); p.hasNext();) {
        PropDef tmpProp = (PropDef) p.next();
        if (tmpProp.refClass == null || tmpProp == tmpPair[1] || (given(aResultRole) && !aResultRole.equalsIgnoreCase(tmpProp.name))) continue;
        CIMValueReference tmpRef = (CIMValueReference) tmpAssociation.values.get(tmpProp.name.toLowerCase());
        Stored tmpResult = tmpRef == null ? null : (Stored) instances.get(canon(tmpRef.getInstancename()));
        if (tmpResult != null && (!given(aResultClass) || isA(tmpResult.className, aResultClass))) tmpResults.put(canon(tmpResult.name), tmpResult);
      }
    }
    return results(tmpResults.values(), withInstances, includeQualifiers, thePropertyList);
  }

  Object references(String aName, String aResultClass, String aRole, boolean withInstances, boolean includeQualifiers, String[] thePropertyList) throws LcrException {
    LinkedHashMap tmpResults = new LinkedHashMap();
    for (Iterator i = associations(aName, aResultClass, aRole).iterator(); i.hasNext();) {
      Stored tmpAssociation = (Stored) ((Object[]) i.next())[0];
      tmpResults.put(canon(tmpAssociation.name), tmpAssociation);
    }
    return results(tmpResults.values(), withInstances, includeQualifiers, thePropertyList);
  }

  /** Full instance paths, or the instances with their full paths. */
  Object results(java.util.Collection theStored, boolean withInstances, boolean includeQualifiers, String[] thePropertyList) throws LcrException {
    ArrayList tmpStored = new ArrayList(theStored);
    if (!withInstances) {
      CIMObjectpath[] thePaths = new CIMObjectpath[tmpStored.size()];
      for (int i = 0; i < thePaths.length; i++) thePaths[i] = new CIMObjectpath(path((Stored) tmpStored.get(i)));
      return thePaths;
    }
    CIMValueObjectWithPath[] theObjects = new CIMValueObjectWithPath[tmpStored.size()];
    for (int i = 0; i < theObjects.length; i++) {
      Stored tmp = (Stored) tmpStored.get(i);
      theObjects[i] = new CIMValueObjectWithPath(path(tmp), build(tmp, tmp.className, false, true, includeQualifiers, thePropertyList));
    }
    return theObjects;
  }
}
