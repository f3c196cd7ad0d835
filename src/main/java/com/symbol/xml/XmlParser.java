/*
 * Wraps an XmlDocument and runs queries and rewrites over its top-level characteristics, walking
 * them with getFirstCharacteristic(null) and getNextCharacteristic. Each rewrite builds a
 * Characteristic per top-level element and joins their toXml or toXmlFormatted output between
 * formDocOpen and formDocClose. Type matching here ignores case, while Characteristic.toXml
 * compares tag names case-sensitively. Failures are caught and returned as null.
 */
package com.symbol.xml;

import android.util.Log;

import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 *  This will parse an XML document into its components and make it easier to work
 *  with.
 */ 
public class XmlParser {
  /**
   * Static and shared by every instance; it gates the debug logging in Characteristic too.
   */
  static boolean debug = false;
  /**
   * Package visible because Characteristic and Parm query it through parser.document while they
   * are built.
   */
  XmlDocument document;
  
  public XmlParser(XmlDocument document) {
    try {
      this.document = document;
    } catch (Exception e) {
      e.getMessage();
    }
  }
  
  /**
   * Recreates this document, replacing the value of the characteristics of the given type
   */
  public XmlDocument buildWithValue(String elementName, String elementValue) {
    // Each characteristic is written with toXml(null, null), so no tag rewrite happens; only
    // setValue changes matching ones, for example type "Wifi" against elementName "wifi".
    try {
      if (document == null) {
        return null; 
      }
      StringBuilder xmlDraw = new StringBuilder();
      Characteristic characteristic;
      xmlDraw.append(XmlDocument.formDocOpen());
      Node firstNode = document.getFirstCharacteristic(null);
      for (Node child = firstNode; child != null; child = document.getNextCharacteristic(child)) {
        characteristic = new Characteristic(this, child);
        if (document.getCharacteristicType(child).equalsIgnoreCase(elementName)) {
          characteristic.setValue(elementValue);
        }
        xmlDraw.append(characteristic.toXml(null, null));
      } 
      xmlDraw.append(XmlDocument.formDocClose());
      return new XmlDocument(xmlDraw.toString());
      
    } catch (Exception e) {
      return null;
    }
    
  }
  
  
  
  /**
   * Only the first characteristic whose type matches is scanned. The last matching parm wins
   * because the loop does not stop, so parms a=1 and A=2 queried with "a" give "2". No matching
   * parm gives an empty string; no matching characteristic gives null.
   */
  public String getValue(XmlDocument document, String element, String parm) {    
    try {
      String parmValue = "";
      if (document == null) {
        return null; 
      }
      Node firstNode = document.getFirstCharacteristic(null);
      for (Node child = firstNode; child != null; child = document.getNextCharacteristic(child)) {
        if (document.getCharacteristicType(child).equalsIgnoreCase(element)) {
          for (Node child1 = document.getFirstChild(child); child1 != null; child1 = document.getNextChild(child1) ) {
            if (document.isParm(child1)) {
              if (document.getParmName( child1 ).equalsIgnoreCase(parm)) {
                parmValue = document.getParmValue(child1);
              }  
            } 
          }
          return parmValue;          
        }
      }
      return null;
      
    } catch (Exception e) {
      return null;
    }
    
  }
   
  /**
   * Works on the document argument, not the field. Matching characteristics pass parm, value and
   * desc to toXmlFormatted; all others are written unchanged with toXml(null, null).
   */
  public String getValueWith(XmlDocument document, String element, String parm, String value, String desc) {
    try {
      String xmlDraw = XmlDocument.formDocOpen();
      Characteristic characteristic;
      Node firstNode = document.getFirstCharacteristic(null);
      for (Node child = firstNode; child != null; child = document.getNextCharacteristic(child)) {        
        if (document.getCharacteristicType(child).equalsIgnoreCase(element)) {       
          characteristic = new Characteristic(this, child);
          xmlDraw += characteristic.toXmlFormatted(parm, value, desc);
        } else {
          characteristic = new Characteristic(this, child);
          xmlDraw += characteristic.toXml(null, null);          
        }
      }
      return xmlDraw + XmlDocument.formDocClose();
    } catch (Exception e) {
      return null;
    }

  }
      
  /**
   * Replace will do a global replacement on the existing parms with a new name:value pair
   */
  public String replaceAll(String[] names, String[] values) {
    try {
      if (document == null) {
        return null;
      }
      // The arrays pair by index, so unequal lengths are rejected.
      if (names.length != values.length) {
        return null;
      }
      // Names and values are taken literally. A later pair can also rewrite output from an earlier
      // one, because the replacements run in order on the same string.
      String raw = this.document.toString();
      for (int i = 0;i < names.length;i++) {
        // Each literal form of names[i] in the text becomes a name and value form.
        raw = raw.replace(XmlDocument.formLiteralParm(names[i]), XmlDocument.formParm(names[i], values[i]));  
      } 
      return raw;
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Types come back in document order, and duplicates are kept. A document with no characteristics
   * gives null, not an empty array.
   */
  public String[] getNames() {
    try {
      ArrayList characteristics = new ArrayList();
      if (document == null) {
        return null;
      }
      Node first = document.getFirstCharacteristic(null);
      if (first != null) {
        for (Node child = first; child != null; child = document.getNextCharacteristic(child)) {
          characteristics.add(document.getCharacteristicType(child));
        }
      } else {
        return null;
      }
      return (String[]) characteristics.toArray(new String[characteristics.size()]);
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * This will get parms that have literals for values
   */
  public String[] getParmQueries(XmlDocument document, String element) {
    // Only the first characteristic whose type matches, ignoring case, is examined.
    Characteristic characteristic;
    try {
      Node firstNode = document.getFirstCharacteristic(null);
      if (firstNode != null) {
        for (Node child = firstNode; child != null; child = document.getNextCharacteristic(child)) {
          String tag = document.getCharacteristicType(child);
          if (tag.equalsIgnoreCase(element)) {
            characteristic = new Characteristic(this, child);
            return characteristic.getLiteralParmNames();
          }
        }
      }
      return null;
    } catch (Exception e) {
      Log.e("XmlParser", "getParmQueries: Exception: " + e);
      return null;
    }
  }
  
  /**
   * This will get the child characteristics of a characteristic, each as its own document
   */
  public String[] getChildDocuments(String element) {
    // Only the first matching characteristic is used; parms are left out, and no match gives null.
    Characteristic character;
    String name;
    try {
      Node firstNode = document.getFirstCharacteristic(null);
      if (firstNode != null) {
        for (Node child = firstNode; child != null; child = document.getNextCharacteristic(child)) {
          name = document.getCharacteristicType(child);
          if (name.equalsIgnoreCase(element)) {
            character = new Characteristic(this, child);
            return character.toXmlChildren(null, null);
          }
        }
      }
      return null;
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Every top-level characteristic passes element and elementValue to toXml, which recurses, so
   * matching tags at any depth get elementValue as their desc.
   */
  public String serialize(XmlDocument document, String element, String elementValue) {
    try {     
      String xmlDraw = XmlDocument.formDocOpen();
      Characteristic characteristic;
      Node firstNode = document.getFirstCharacteristic(null);
      for (Node child = firstNode; child != null; child = document.getNextCharacteristic(child)) {
        characteristic = new Characteristic(this, child);
        xmlDraw += characteristic.toXml(element, elementValue);
      } 
      return xmlDraw + XmlDocument.formDocClose();

    } catch (Exception e) { 
      return null;
    }
  } 
  
  public XmlDocument[] toNodes(String element) {
    try {
      ArrayList xmlObjects = new ArrayList();
      // If the characteristic is missing, getChildDocuments gives null, and reading .length then
      // throws, so the whole call returns null.
      String[] elementNodes = getChildDocuments(element);
      for (int i = 0;i < elementNodes.length;i++) {
        // Each child string is parsed into its own document; validity is not checked here.
        xmlObjects.add(new XmlDocument(elementNodes[i]));
      }
      return (XmlDocument[]) xmlObjects.toArray(new XmlDocument[xmlObjects.size()]);

    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * The result is a new document built from the serialized text, so the one passed in is not
   * modified.
   */
  public XmlDocument findNode(XmlDocument document, String element, String elementValue) {
    try {
      String xml = serialize(document,element,elementValue);
      return new XmlDocument(xml);
    } catch (Exception e) {
      return null;
    }
  }  
    
  /**
   * Returns the value held by the first characteristic whose type matches, ignoring case, or null
   * when none matches.
   */
  public String getValueByName(String element) {
    try {
      Characteristic characteristic;
      String name;
      Node firstNode = this.document.getFirstCharacteristic(null);
      if(firstNode != null) {
        for (Node child = firstNode; child != null; child = this.document.getNextCharacteristic(child)) {
          name = this.document.getCharacteristicType(child);
          if(name.equalsIgnoreCase(element)) {
            characteristic = new Characteristic(this, child);
            return characteristic.getValue();
          }  
        }  
      }
      return null;          
    } catch (Exception e){    
      return null;
    }
  }
}
