/*
 * Builds a tree from one characteristic DOM element and writes it back as XML, with the option of
 * rewriting values or descriptions on the way. The constructor reads flags, text and value through
 * parser.document and then walks the element's children, wrapping parm children as Parm and nested
 * characteristics as Characteristic, recursively. addParm and addChild stamp each child with the
 * number of children already held, so one combined position order covers both lists. toXml and
 * toXmlFormatted walk positions 0..n-1 to write the children back in document order, and recurse
 * into nested characteristics with the same arguments. Exceptions are swallowed: a failed
 * construction leaves a partly filled object, and the rendering methods return null.
 */
package com.symbol.xml;

import android.util.Log;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class Characteristic {

    /**
     * Source of every node query; the constructor reaches the document through parser.document,
     * and nested children share the same parser.
     */
    final XmlParser parser;
    private String tagName;
    /**
     * Sibling index stamped by the parent's addChild; toXml compares it with its loop counter to
     * restore document order.
     */
    private int position;
    private String value; // value of char tag, if exists
    private String description; // value of char description, if exists
    private String text; // text of char element, if exists
    /**
     * True when the element was serialized in self-closing form; it selects the closed or open
     * variant of each tag form.
     */
    private boolean endTag;
    private boolean descFlag;
    private boolean empty;
    /**
     * Both lists are created only for characteristic elements; for anything else they stay null,
     * so countChildren and the rendering methods throw and return null.
     */
    private ArrayList children;
    private ArrayList parms;
    private int counter;
    private boolean hasDesc;

    /**
     * The constructor for characteristic objects
     */
    public Characteristic(XmlParser parser,Node element) {
        this.parser = parser;
        // Defaults are set before the try, so an element that is not a characteristic, or one
        // whose parse fails early, keeps empty strings and false flags.
        this.description = "";
        this.text = "";
        this.endTag = false;
        this.value = "";
        this.position = 0;
        this.counter = 0;
        try {
            // For a non-characteristic element tagName stays null, and any later tagName.equals
            // call throws inside the renderers' catch.
            if (parser.document.isCharacteristic(element)) {
                this.tagName = parser.document.getCharacteristicType(element);
                hasDesc = parser.document.hasDescription(element);
                descFlag = parser.document.isDescriptionOnly(element);
                if (hasDesc || descFlag) {
                    // The desc attribute is read when either flag is set; if it is absent,
                    // getNamedItem gives null, the chained call throws, and construction stops
                    // here.
                    this.description = element.getAttributes()
                            .getNamedItem("desc").getNodeValue();
                }

                empty = parser.document.isEmpty(element);
                text = parser.document.getText(element);
                value = parser.document.getValue(element);
                // The serialized text is used only to tell a self-closing element from one with a
                // separate end tag.
                String nodeString = XmlDocument.nodeToString(element);
                if (XmlParser.debug) {
                    Log.d("XmlParser", "CharacteristicObject: nodeString: "
                            + nodeString);
                }

                // a '/' right before the first '>' marks a self-closing tag
                if (nodeString.charAt(nodeString.indexOf(">")-1) == '/') {            
                    endTag = true;        
                } else {
                    endTag = false;
                }

                if (XmlParser.debug) {
                    Log.d("XmlParser", "CharacteristicObject: endTag: "
                            + endTag);
                }

                children = new ArrayList();
                parms = new ArrayList();
                // Children are added in DOM order, so for parm, characteristic, parm the positions
                // become 0, 1 and 2 across the two lists.
                for (Node child = parser.document.getFirstChild(element); child != null; child = parser.document
                        .getNextChild(child)) {
                    if (parser.document.isParm(child)) {
                        addParm(new Parm(parser, child));
                    } else if (parser.document.isCharacteristic(child)) {
                        addChild(new Characteristic(parser, child));
                    }
                }
            }
        } catch (Exception e) {
            if (XmlParser.debug) {
                Log.d("XmlParser", "CharacteristicObject: Exception: " + e);
            }
            // The exception is not rethrown, so a caller cannot tell a complete object from one
            // cut short partway through the child loop.
            e.getMessage();
        }
    }

    /**
     * Total of both lists, which is also the next free position; it throws while the lists are
     * null.
     */
    private int countChildren() {
        return (parms.size() + children.size());
    }

    public String getValue() {
        try {
            return this.value;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The opening tag comes from the first branch that matches, and the closing tag comes from a
     * separate chain of conditions that must pair with it. A null element never matches, because
     * equals(null) is false. When tagName equals element and the element is not empty,
     * elementValue is written as the new desc, overriding the element's own description.
     */
    public String toXml(String element, String elementValue) {
        try {
            // element is the tag name to match
            // elementValue is the value to substitute
            StringBuilder builder = new StringBuilder();
            boolean bFormCharOpen = false;
            if (tagName.equals(element) && !empty) { // Modify the value here
              builder.append(XmlDocument.formDescCharOpen(tagName, value, elementValue));
            } else if ( hasDesc && !empty && !descFlag ) { 
              // if element in question has desc field
              builder.append(XmlDocument.formDescCharOpen(tagName, value, this.description));

            } else if (tagName.equals(element) && empty) {
              builder.append(endTag ? XmlDocument.formDescOnlyCharClosed(tagName, elementValue) : XmlDocument.formDescOnlyCharOpen(tagName, elementValue));
            } else if ( !hasDesc && descFlag ) { // has desc only
              builder.append( endTag ? XmlDocument.formDescOnlyCharClosed(tagName, this.description) : XmlDocument.formDescOnlyCharOpen(tagName, this.description));

            } else if (empty && !hasDesc && !descFlag && endTag) { // form record style
              // A self-closing empty element returns at once: no children are written and no
              // closing tag follows.
              return builder.append(text == null ? XmlDocument.formEmptyCharClosed(tagName) : XmlDocument.formEmptyCharClosedWithText(tagName, text)).toString();

            } else if (empty && !hasDesc && !descFlag && !endTag) { // empty characteristic with a separate end tag
              builder.append(text == null ? XmlDocument.formEmptyCharOpen(tagName) : XmlDocument.formEmptyCharOpenWithText(tagName, text));
            
            } else {
                // This is the fallback opening; bFormCharOpen records that it was used, because
                // the endTag closing branch below writes a close only in that case.
                builder.append(((value == null) ? XmlDocument.formCharOpen( tagName )
                                                : XmlDocument.formCharOpenWithValue( tagName, value )));
                bFormCharOpen = true;
                if(XmlParser.debug) Log.d("XmlParser","ToXML: bFormCharOpen=" + bFormCharOpen);
            }                

            int numChildren = countChildren();
            int j; // this counts children
            boolean found;

            // For each position, parms are searched first and then characteristics; the first
            // entry with that index is written. A position held by neither list writes nothing.
            for (int i = 0; i < numChildren; i++) {
                found = false;
                for (j = 0; j < parms.size(); j++) {
                    // A desc-only parm uses toXmlDesc and a described parm uses toXmlCompact;
                    // every other parm uses toXmlValue.
                    if (((Parm) parms.get(j)).index == i) {
                        // this appends the parm at position i
                        builder.append(((Parm) parms.get(j)).isDescribed()
                                || ((Parm) parms.get(j)).isDescOnly() ? (((Parm) parms
                                .get(j)).isDescOnly() ? ((Parm) parms.get(j))
                                .toXmlDesc() : ((Parm) parms.get(j))
                                .toXmlCompact()) : ((Parm) parms.get(j))
                                .toXmlValue());
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    for (j = 0; j < children.size(); j++) {
                        if (((Characteristic) children.get(j)).position == i) {
                            // this appends the child at position i
                            builder.append(((Characteristic) children.get(j))
                                    .toXml(element, elementValue));
                            break;
                        }
                    }
                }
            }
            if(XmlParser.debug) Log.d("XmlParser", "ToXML: append formCharClose: builder.toString()=" + builder.toString() );
            // Example: hasDesc true, empty false, descFlag false opened with formDescCharOpen
            // above and is closed here with formDescCharClose.
            if ((tagName.equals(element) || hasDesc) && !empty && !descFlag) {
                builder.append(XmlDocument.formDescCharClose());
            } else if ((tagName.equals(element) || descFlag) && !hasDesc && !endTag) {
                builder.append(XmlDocument.formDescOnlyCharClose());
            } else if (empty && !hasDesc && !descFlag && !endTag) {
                builder.append(XmlDocument.formEmptyCharClose());
            } else if ( endTag ) {
                // A self-closing element opened by one of the closed forms gets no closing tag;
                // only the plain fallback opening needs one.
                if ( bFormCharOpen == true && endTag == true ) {
                    builder.append( XmlDocument.formCharClose() );
                    if(XmlParser.debug) Log.d("XmlParser", "ToXML: append formCharClose: bFormCharOpen=" + bFormCharOpen );
                }
            } else {
                builder.append(XmlDocument.formCharClose());
            }               
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike toXml, no tag matching happens on the opening tags. Instead element, elementValue and
     * formatPortion reach toXmlParm as parm name, new value and new desc. Only parms that are
     * neither described nor desc-only can be rewritten; the others are written back unchanged.
     */
    public String toXmlFormatted(String element, String elementValue,
            String formatPortion) {
        try {
            StringBuilder builder = new StringBuilder();

            if ( hasDesc && !empty && !descFlag ) { 
              // if element in question has desc field
              builder.append(XmlDocument.formDescCharOpen(tagName, value, this.description));

            } else if ( !hasDesc && descFlag ) { 
              builder.append( endTag ? XmlDocument.formDescOnlyCharClosed(tagName, this.description) : XmlDocument.formDescOnlyCharOpen(tagName, this.description));

            } else if (empty && !hasDesc && !descFlag && endTag) { // form record style
              return builder.append(text == null ? XmlDocument.formEmptyCharClosed(tagName) : XmlDocument.formEmptyCharClosedWithText(tagName, text)).toString();

            } else if (empty && !hasDesc && !descFlag && !endTag) { // empty characteristic with a separate end tag
              builder.append(text == null ? XmlDocument.formEmptyCharOpen(tagName) : XmlDocument.formEmptyCharOpenWithText(tagName, text));

            } else if ( descFlag == false) {
              builder.append((value == null ? XmlDocument.formCharOpen( tagName ) : XmlDocument.formCharOpenWithValue( tagName, value )));                
            }
             
            int numChildren = countChildren();
            int j; // this counts children
            boolean found;

            for (int i = 0; i < numChildren; i++) {
                found = false;
                for (j = 0; j < parms.size(); j++) {
                    if (((Parm) parms.get(j)).index == i) {
                        // this appends the parm at position i
                        builder.append(((Parm) parms.get(j)).isDescribed() || ((Parm) parms.get(j)).isDescOnly() ? (((Parm) parms.get(j)).isDescOnly() ? ((Parm) parms.get(j)).toXmlDesc() : ((Parm) parms.get(j)).toXmlCompact()): ((Parm) parms.get(j)).toXmlParm(element,elementValue,formatPortion));
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    for (j = 0; j < children.size(); j++) {
                        if (((Characteristic) children.get(j)).position == i) {
                            builder.append(((Characteristic) children.get(j)).toXmlFormatted(element, elementValue, formatPortion));
                            break;
                        }
                    }
                }
            }
            // close the element
            if ( hasDesc && !empty && !descFlag && !endTag ) {
              builder.append(XmlDocument.formDescCharClose());
            } else if ( !hasDesc && !empty && !descFlag && !endTag ) {
              builder.append(XmlDocument.formCharClose());
            } else if ( empty && !hasDesc && !descFlag && !endTag ) {
              builder.append(XmlDocument.formEmptyCharClose());
            } else if ( !hasDesc && descFlag && !endTag ) {
              builder.append(XmlDocument.formDescOnlyCharClose());
            } else if ( hasDesc && empty && !descFlag ) { // the plain opening tag written above
              builder.append(XmlDocument.formCharClose());
            }
            

            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public void setPosition(int position) {
        try {
            this.position = position;
        } catch (Exception e) {
        }
    }

    /**
     * The position is read before the add, so it equals this child's index in the combined order.
     * If the lists are null the exception is swallowed and the child is dropped.
     */
    public void addChild(Characteristic child) {
        try {
            child.setPosition(countChildren());
            this.children.add(child);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void addParm(Parm parm) {
        try {
            parm.setPosition(countChildren());
            this.parms.add(parm);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void setValue(String value) {
        try {
            this.value = value;
        } catch (Exception e) {
        }
    }

    /**
     * A parm counts as literal when its element was empty, that is, a parm without a value; names
     * come back in parms order.
     */
    public String[] getLiteralParmNames() {
        try {
            // collect the names of the literal parms of this characteristic
            ArrayList parmNames = new ArrayList();
            for (int i = 0; i < this.parms.size(); i++) {
                if (((Parm) this.parms.get(i)).isLiteral()) {
                    parmNames.add(((Parm) this.parms.get(i)).name);
                }
            }
            return (String[]) parmNames.toArray(new String[parmNames.size()]);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * This will get all children of this characteristic as an array of strings
     */
    public String[] toXmlChildren(String element, String elementValue) {
        // Only nested characteristics are returned, not parms. Each is wrapped in its own document
        // open and close, and the builder is cleared between children.
        try {
            StringBuilder builder = new StringBuilder();
            ArrayList documents = new ArrayList();
            for (int i = 0; i < this.children.size(); i++) {
                builder.append(XmlDocument.formDocOpen());
                builder.append(((Characteristic) this.children.get(i)).toXml(element, elementValue));
                builder.append(XmlDocument.formDocClose());
                documents.add(builder.toString());
                builder.setLength(0);
            }
            return (String[]) documents.toArray(new String[documents.size()]);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each parm line is followed by a blank line; nested characteristics are appended recursively
     * with no separator of their own.
     */
    @Override
    public String toString() {
        try {
            StringBuilder builder = new StringBuilder();
            String name = "Char: Type=" + tagName;

            builder.append(name);
            builder.append("\n\n");
            for (int i = 0; i < this.parms.size(); i++) {
                builder.append(name
                        + "; "
                        + ((Parm) this.parms.get(i)).toString());
                builder.append("\n");
                builder.append("\n");
            }

            for (int i = 0; i < this.children.size(); i++) {
                builder.append(name
                        + "; "
                        + ((Characteristic) this.children.get(i)).toString());
            }

            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
