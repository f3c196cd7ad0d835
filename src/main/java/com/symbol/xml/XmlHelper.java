package com.symbol.xml;

import android.util.Log;

import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * A helpful utility class for parsing and using XMLDocument and related functionality
 *
 */
public class XmlHelper {
  
  /**
   * Returns the value of parm parmName inside the first characteristic of type charType, or null
   * when the document is null or invalid, charType is not found, or anything throws.
   */
  public static String queryValue(XmlDocument document, String charType, String parmName){
    // Validate the given document here, safe referencing XmlParser
    try {
      // Every public helper checks for null and validity before it builds an XmlParser, so parser
      // methods only ever see a checked document from here.
      if (document == null || !document.isValid()) { return null; }
      XmlParser parser = new XmlParser(document);
      return parser.getValue(document, charType, parmName);
     
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Regenerates the whole document, passing the parm name, value and desc to toXmlFormatted only
   * for characteristics of type charType, and returns the result as a string.
   */
  public static String queryValueWith(XmlDocument document, String charType, String parmName, String value, String desc){
    // Validate the given document here, safe referencing XmlParser
    try {
      if (document == null || !document.isValid()) { return null; }
      XmlParser parser = new XmlParser(document);
      return parser.getValueWith(document, charType, parmName, value, desc);
 
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Appends one new characteristic of type charType to the document. With a null document it
   * builds a fresh one. desc, when not null, becomes the desc of the new element.
   */
  public static String buildXml(XmlDocument document, String charType, String desc, String[] names, String[] values, String[] descs) {
    // If document not null, validate it
    try {
      if (document != null) {
        // The repeated null test is redundant inside this branch. Only the validity test matters
        // here.
        if (document != null && !document.isValid()) { return null; }
          
        String root = document.getXml(false);
        String body = buildXmlBody(charType, desc, names, values, descs);
        // Cuts the serialized document just before its last '<', which drops the closing root tag,
        // then adds the new body and a fresh close. This relies on the last tag of getXml(false)
        // being the root close.
        return root.substring(0,root.lastIndexOf("<")) + body + XmlDocument.formDocClose();
      } else {
        return (XmlDocument.formDocOpen() + buildXmlBody(charType, desc, names, values, descs) + XmlDocument.formDocClose());
      }
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Rewrites each literal parm named names[i] into a parm with values[i]. A length mismatch gives
   * null.
   */
  public static String replaceValues(XmlDocument document, String[] names, String[] values){
    // Validate the given document here, safe referencing XmlParser
    try {
      if (document == null || !document.isValid()) { return null; }
    
      XmlParser parser = new XmlParser(document);
      return parser.replaceAll(names, values);
 
    } catch (Exception e) {
      return null;
    }
  }  
  
  /**
   * The three arrays are parallel: parm i has name names[i], value values[i] and an optional desc
   * descs[i]. A null array throws and gives null, while unequal lengths give an empty string, so the
   * caller still gets a wrapper with no body.
   */
  private static String buildXmlBody(String charType, String desc, String[] names, String[] values, String[] descs){

    try {
      StringBuilder builder = new StringBuilder();

      // Two of these comparisons already imply the third.
      if( (names.length != values.length) || (descs.length != names.length) || (descs.length != values.length)) {
          return "";
      }
      
      // Char element
      builder.append(desc != null ? XmlDocument.formDescCharOpen(charType, null, desc) : XmlDocument.formCharOpen(charType));
      
      // Parm data
      for( int i = 0; i < names.length; i++ ) {
        // A null descs[i] writes a plain parm, and any other value writes a described parm.
        builder.append(descs[i] == null ? XmlDocument.formParm(names[i], values[i]) : XmlDocument.formDescParm(names[i], values[i], descs[i]));
      }
  
      // Char end tag
      builder.append(desc != null ? XmlDocument.formDescCharClose() : XmlDocument.formCharClose());
      
      return builder.toString();
    } catch (Exception e) {
      return null;
    }  
  }
  
  /**
   * Lists the type of every top-level characteristic in document order. If there are none, the
   * result is null, not an empty array.
   */
  public static String[] getElementNames(XmlDocument document){
    // Validate the given document here, safe referencing XmlParser
    try {
      if (document == null || !document.isValid()) { return null; }
    
      XmlParser parser = new XmlParser(document);
      return parser.getNames();
 
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Returns the names of the literal parms of a characteristic
   * 
   * @param document the document to search
   * @param elementName characteristic type
   * 
   * @return String array containing parameter's name
   */
  public static String[] getParmQueryTypes(XmlDocument document, String elementName) {
      // Validate the given document here, safe referencing XmlParser
      try {
        if (document == null || !document.isValid()) { return null; }
      
        XmlParser parser = new XmlParser(document);
        return parser.getParmQueries(document, elementName);
   
      } catch (Exception e) {
          Log.e("XmlHelper", "getParmQueryTypes: Exception: " + e);
        return null;
      }
  }
  
  /**
   * Returns a copy of the whole document in which characteristics whose type equals charType
   * (case-sensitive) get desc as their new desc.
   */
  public static XmlDocument findNode(XmlDocument document, String charType, String desc){
    // Validate the given document here, safe referencing XmlParser
    try {
      if (document == null || !document.isValid()) { return null; }
 
      XmlParser parser = new XmlParser(document);
      return parser.findNode(document, charType, desc);  
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Unlike the other helpers, this one accepts a null document. The result is null unless the
   * built XML parses back into a valid document.
   */
  public static XmlDocument buildDocument(XmlDocument document, String charType, String desc, String[] names, String[] values, String[] descs){  
    // A null document is allowed here, a new xml document is built in that case
    try {
      if (document != null && !document.isValid()) { return null; }
 
      String xml = buildXml(document, charType, desc, names, values, descs);
      // buildXml may return null, or "" from an empty body. Either case ends in the catch or in an
      // invalid document, and both give null.
      XmlDocument xmlObj = new XmlDocument(xml);
      return xmlObj.isValid() ? xmlObj : null;
    } catch (Exception e) {
      return null;
    }
    
  }
  /**
   * Returns the names of the parm children of the first characteristic whose type matches charType,
   * ignoring case. Only elements whose local name is exactly "parm" count. A matching
   * characteristic with no parms gives an empty array.
   */
  public static String[] getParmNames(XmlDocument document,String charType) {
    // Validate the given document here
    try {
      String c;
      ArrayList nodes = new ArrayList(); 
      
      if ( document == null || !document.isValid() ) { return null; }
    
      for ( Node child = document.getFirstCharacteristic(null); child != null; child = document.getNextCharacteristic(child) ) {
        c = document.getCharacteristicType(child);
        if( c.equalsIgnoreCase(charType)) {
          for ( Node child1 = document.getFirstChild(child); child1 != null; child1 = document.getNextChild(child1) ) {
              // getLocalName can be null for nodes built without namespaces, and that throws here,
              // so the method returns null.
              if ( document.isParm(child1) && child1.getLocalName().equals("parm") ) {
                nodes.add(document.getParmName( child1 ));
              }
          }
          return (String[]) nodes.toArray(new String[nodes.size()]);
        }
      }
      // This only happens when search char is not found
      return null;
     
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Searches the parms of every top-level characteristic and returns the first value whose name
   * matches parmName, ignoring case. Nested characteristics are not searched.
   */
  public static String findValueByName(XmlDocument document, String parmName) {
    String child1_name;
    // Validate the given document here
    try {
      if ( document == null || !document.isValid() ) { return null; }
     
      for ( Node child = document.getFirstCharacteristic(null); child != null; child = document.getNextCharacteristic(child) ) {
        for ( Node child1 = document.getFirstChild(child); child1 != null; child1 = document.getNextChild(child1) ) {
          if ( document.isParm(child1)) {
            child1_name = document.getParmName( child1 );
            if ( child1_name.equalsIgnoreCase(parmName) ) {
              return document.getParmValue(child1);
            }
          }
        }
      }
      return null;
   
    } catch ( Exception e ) {
      return null;
    }
  }
  
  /**
   * Returns a rebuilt document in which every top-level characteristic of type charType has its
   * value replaced by value.
   */
  public static XmlDocument findElement(XmlDocument document,  String charType, String value) {
    // Validate the given document here, safe referencing XmlParser
    try {
      if ( document == null || !document.isValid() ) { return null; }
 
      XmlParser parser = new XmlParser(document);
      return parser.buildWithValue(charType,value);    
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Returns each child characteristic of the first characteristic of type charType, each wrapped
   * as its own complete document string.
   */
  public static String[] getValuesByName(XmlDocument document, String charType) {
    // Validate the given document here, safe referencing XmlParser
    try {
      if ( document == null || !document.isValid() ) { return null; }

      XmlParser parser = new XmlParser(document);
      return parser.getChildDocuments(charType);  
    } catch ( Exception e ) {
      return null;
    }
  }

  /**
   * Same as getValuesByName, but parses each string into an XmlDocument.
   */
  public static XmlDocument[] getNodes(XmlDocument document, String charType) {
    // Validate the given document here, safe referencing XmlParser
    try {
      if ( document == null || !document.isValid() ) { return null; }
  
      XmlParser parser = new XmlParser(document);
      return parser.toNodes(charType);
    } catch ( Exception e ) {
      return null;
    }
  }
  
  public static String getValue(XmlDocument document, String charType) {
    // Validate the given document here, safe referencing XmlParser
    try {
      if ( document == null || !document.isValid() ) { return null; }
  
      XmlParser parser = new XmlParser(document);
      return parser.getValueByName(charType);
    } catch ( Exception e ) {
      return null;
    }
  }
      
}
