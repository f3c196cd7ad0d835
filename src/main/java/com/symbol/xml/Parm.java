/*
 * Wraps one parm DOM element, reading its name, value, desc flags and desc attribute through
 * parser.document, and renders it back as XML in one of several forms. The owning Characteristic
 * stamps index and picks the form: toXmlDesc for desc-only, toXmlCompact for described, and
 * toXmlValue or toXmlParm otherwise.
 */
package com.symbol.xml;

import org.w3c.dom.Node;

public class Parm {
  final XmlParser parser;
  /**
   * Position in the owner's combined child order; package visible so Characteristic reads it
   * directly.
   */
  int index;
  String name;
  private String value;
  private boolean describedFlag;
  private String description;
  /**
   * Set from isEmpty, so it marks a parm written without a value.
   */
  private boolean literalFlag;
  private boolean descOnly;
  
  public Parm(XmlParser parser,Node xmlElement) {
    this.parser = parser;
    this.index = 0;
    try {
      // For a parm element, description stays null unless one of the desc flags is set.
      if (parser.document.isParm( xmlElement )) {
        name = parser.document.getParmName( xmlElement );
        value = parser.document.getParmValue( xmlElement );
        describedFlag = parser.document.hasDescription( xmlElement );
        descOnly = parser.document.isDescriptionOnly( xmlElement );
        if (describedFlag || descOnly) {
          // A missing desc attribute throws here and the rest of construction is skipped, so
          // literalFlag stays false.
          description = xmlElement.getAttributes().getNamedItem("desc").getNodeValue();
        }
        literalFlag = parser.document.isEmpty( xmlElement );
      } else {
          this.name = "";
          this.value = "";
          this.describedFlag = false;
          this.description = "";
          this.literalFlag = false;
          this.descOnly = false;
      }
    } catch (Exception e) {
      e.getMessage();
    }
  }
  
  /**
   * A parm whose name equals parmName (case-sensitive) is rewritten with newValue and newDesc. For
   * a desc-only parm, only the desc is kept. Other parms are written back unchanged.
   */
  public String toXmlParm(String parmName, String newValue, String newDesc){
    try {
      // A null name throws and gives null; a null parmName matches nothing, so the parm is written
      // back unchanged.
      return name.equals(parmName) ? (!descOnly ? XmlDocument.formDescParm(parmName,newValue,newDesc)
                                                : XmlDocument.formDescOnlyParm(parmName, newDesc)) :
              ((literalFlag ?  XmlDocument.formLiteralParm(name)
                            :  XmlDocument.formParm(name, value)));
    } catch (Exception e) {
      return null;
    }
  }
  
  public void setPosition(int index) {
    try {
      this.index = index;
    } catch (Exception e) {
    }
  }
  
  public boolean isDescribed() {
    try {
      return this.describedFlag;
    } catch (Exception e) {
      return false;
    }
  }
  
  public boolean isLiteral() {
    try {
      return this.literalFlag;
    } catch (Exception e) {
      return false;
    }
  }
  
  public boolean isDescOnly() {
    try {
      return this.descOnly;
    } catch (Exception e) {
      return false;
    }
  }
  
  /**
   * Literal parms keep the literal form, desc-only parms (which have no value, so are literal
   * too) keep their desc, and anything else is written as a name and value pair.
   */
  public String toXmlValue() {
    try {
      return literalFlag && !descOnly ? XmlDocument.formLiteralParm(name) : 
          (descOnly ? XmlDocument.formDescOnlyParm(name, description) :
              XmlDocument.formParm(name, value));

    } catch (Exception e) {
      return null;
    }
  }
  
  public String toXmlCompact() {
    try {
      // Writes the current value together with the stored description, so a described parm is
      // written back unchanged.
      return XmlDocument.formDescParm(name, value, description);
    } catch (Exception e) {
      return null;
    }
  }  
  
  public String toXmlDesc() {
    try {
      return XmlDocument.formDescOnlyParm(name, description);
    } catch (Exception e) {
      return null;
    }
  }  
  
  @Override
  public String toString() {
    try {
      return "Parm: " + "name=" + name + ", value=" + value;
    } catch (Exception e) {
      return null;
    }
  }
    
}
