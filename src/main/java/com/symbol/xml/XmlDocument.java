package com.symbol.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A DOM document over wap-provisioningdoc XML. A characteristic (or characteristic-error) has a
 * type and an optional version, which is its value; a parm has a name and a value, a parm-query
 * only a name, and the -error forms carry a desc. The static form* methods write the same
 * elements as text.
 */
public class XmlDocument {

  /**
   * Null whenever parsing failed; isValid, getXml and toString test it, but the node walkers
   * assume a valid document.
   */
  private Document document;

  /**
   * Parses the given XML. A null or malformed string gives an invalid document instead of an
   * exception.
   */
  public XmlDocument(String xml) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Namespace aware, so getLocalName is set (XmlHelper.getParmNames relies on it)
      factory.setNamespaceAware(true);
      document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    } catch (Exception e) {
      // A null string fails inside the parse as well, so both cases end here rather than reaching
      // the caller.
      document = null;
    }
  }

  public boolean isValid() {
    return document != null;
  }

  /**
   * The document as XML without the XML declaration, or null when it is invalid.
   */
  @Override
  public String toString() {
    return getXml(false);
  }

  /**
   * The document as XML; the XML declaration is written only when declaration is true.
   */
  public String getXml(boolean declaration) {
    return isValid() ? serialize(document, declaration) : null;
  }

  public String format(boolean declaration) {
    return getXml(declaration);
  }

  /**
   * One node as XML, without the XML declaration, so an empty element ends in "/>" before its
   * first '>'.
   */
  public static String nodeToString(Node node) {
    return serialize(node, false);
  }

  private static String serialize(Node node, boolean declaration) {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      // The property omits the declaration, so it is inverted: declaration false maps to "yes".
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes");
      StringWriter writer = new StringWriter();
      transformer.transform(new DOMSource(node), new StreamResult(writer));
      return writer.toString();
    } catch (Exception e) {
      // Any transformer failure gives null, the same as an invalid document in getXml.
      return null;
    }
  }

  /**
   * The first characteristic under parent, or under the document's root when parent is null.
   */
  public Node getFirstCharacteristic(Node parent) {
    // With a null parent the document must be valid, or this dereferences the null document.
    Node child = getFirstChild(parent == null ? document.getDocumentElement() : parent);
    // A first child element that is a parm or another element is passed over by scanning its
    // siblings.
    return child == null || isCharacteristic(child) ? child : getNextCharacteristic(child);
  }

  public Node getNextCharacteristic(Node node) {
    Node next = getNextChild(node);
    // Only element siblings are visited, and of those, parms and unknown elements are skipped.
    while (next != null && !isCharacteristic(next)) {
      next = getNextChild(next);
    }
    return next;
  }

  /**
   * The first child element of node, or null. Text and comments are skipped.
   */
  public Node getFirstChild(Node node) {
    Node child = node.getFirstChild();
    // Text and comment children are skipped through getNextChild, which visits only element
    // siblings.
    return child == null || child.getNodeType() == Node.ELEMENT_NODE ? child : getNextChild(child);
  }

  public Node getNextChild(Node node) {
    Node next = node.getNextSibling();
    while (next != null && next.getNodeType() != Node.ELEMENT_NODE) {
      next = next.getNextSibling();
    }
    return next;
  }

  public boolean isCharacteristic(Node node) {
    // Compares local names, so a prefixed characteristic in a namespace also matches.
    return "characteristic".equals(name(node)) || "characteristic-error".equals(name(node));
  }

  public boolean isParm(Node node) {
    return "parm".equals(name(node)) || "parm-error".equals(name(node)) || "parm-query".equals(name(node));
  }

  public String getCharacteristicType(Node node) {
    return attribute(node, "type");
  }

  public String getParmName(Node node) {
    return attribute(node, "name");
  }

  /**
   * The parm's value, or null when it has none (a parm-query).
   */
  public String getParmValue(Node node) {
    return attribute(node, "value");
  }

  /**
   * A characteristic's value is its version, or null when it has none.
   */
  public String getValue(Node node) {
    return attribute(node, "version");
  }

  /**
   * True for a desc together with a value (a parm's value or a characteristic's version).
   */
  public boolean hasDescription(Node node) {
    // valueName picks "value" for a parm and "version" otherwise; with a desc, exactly one of this
    // and isDescriptionOnly is true, and without a desc both are false.
    return attribute(node, "desc") != null && attribute(node, valueName(node)) != null;
  }

  /**
   * True for a desc without a value.
   */
  public boolean isDescriptionOnly(Node node) {
    return attribute(node, "desc") != null && attribute(node, valueName(node)) == null;
  }

  /**
   * A parm is empty without a value, a characteristic without child elements.
   */
  public boolean isEmpty(Node node) {
    // A characteristic holding only text counts as empty, because getFirstChild skips text nodes.
    return isParm(node) ? getParmValue(node) == null : getFirstChild(node) == null;
  }

  /**
   * The trimmed text directly inside node, or null when there is none.
   */
  public String getText(Node node) {
    StringBuilder text = new StringBuilder();
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      // CDATA counts as text; text inside nested elements is not collected.
      if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
        text.append(child.getNodeValue());
      }
    }
    String trimmed = text.toString().trim();
    // Whitespace-only content gives null, the same as no content.
    return trimmed.length() == 0 ? null : trimmed;
  }

  private static String name(Node node) {
    // Null for a null node or a non-element, which makes isCharacteristic, isParm and attribute
    // null-safe.
    return node != null && node.getNodeType() == Node.ELEMENT_NODE ? node.getLocalName() : null;
  }

  private String valueName(Node node) {
    return isParm(node) ? "value" : "version";
  }

  private static String attribute(Node node, String attributeName) {
    // getAttribute gives "" for a missing attribute, so hasAttribute keeps an absent value (null)
    // apart from an empty one ("").
    return name(node) != null && ((Element) node).hasAttribute(attributeName)
        ? ((Element) node).getAttribute(attributeName) : null;
  }

  /**
   * Writes one attribute with a leading space, or nothing when value is null.
   */
  private static String attr(String attributeName, String value) {
    if (value == null) { return ""; }
    // '&' must be replaced first, or the '&' of the other entities would be escaped again; for
    // example a"<b becomes a&quot;&lt;b.
    return " " + attributeName + "=\"" + value.replace("&", "&amp;").replace("<", "&lt;")
        .replace(">", "&gt;").replace("\"", "&quot;") + "\"";
  }

  public static String formDocOpen() {
    return "<wap-provisioningdoc>";
  }

  public static String formDocClose() {
    return "</wap-provisioningdoc>";
  }

  public static String formCharOpen(String type) {
    return "<characteristic" + attr("type", type) + ">";
  }

  public static String formCharOpenWithValue(String type, String value) {
    return "<characteristic" + attr("type", type) + attr("version", value) + ">";
  }

  public static String formCharClose() {
    return "</characteristic>";
  }

  public static String formEmptyCharOpen(String type) {
    return formCharOpen(type);
  }

  public static String formEmptyCharOpenWithText(String type, String text) {
    // Element text needs only '&' and '<' escaped; text must not be null. The element is left
    // open.
    return formCharOpen(type) + text.replace("&", "&amp;").replace("<", "&lt;");
  }

  public static String formEmptyCharClose() {
    return formCharClose();
  }

  public static String formEmptyCharClosed(String type) {
    return "<characteristic" + attr("type", type) + "/>";
  }

  /**
   * The whole element: its text and the end tag.
   */
  public static String formEmptyCharClosedWithText(String type, String text) {
    return formEmptyCharOpenWithText(type, text) + formCharClose();
  }

  public static String formDescCharOpen(String type, String value, String desc) {
    return "<characteristic-error" + attr("type", type) + attr("version", value) + attr("desc", desc) + ">";
  }

  public static String formDescCharClose() {
    return "</characteristic-error>";
  }

  public static String formDescOnlyCharOpen(String type, String desc) {
    // A null value leaves out the version attribute, so the element carries only type and desc.
    return formDescCharOpen(type, null, desc);
  }

  public static String formDescOnlyCharClosed(String type, String desc) {
    return "<characteristic-error" + attr("type", type) + attr("desc", desc) + "/>";
  }

  public static String formDescOnlyCharClose() {
    return formDescCharClose();
  }

  public static String formParm(String name, String value) {
    return "<parm" + attr("name", name) + attr("value", value) + "/>";
  }

  /**
   * A parm-query, written as toString writes it, so replaceAll can find it in a document.
   */
  public static String formLiteralParm(String name) {
    return "<parm-query" + attr("name", name) + "/>";
  }

  public static String formDescParm(String name, String value, String desc) {
    return "<parm-error" + attr("name", name) + attr("value", value) + attr("desc", desc) + "/>";
  }

  public static String formDescOnlyParm(String name, String desc) {
    return formDescParm(name, null, desc);
  }
}
