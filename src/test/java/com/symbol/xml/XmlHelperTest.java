/*
 * Checks XmlHelper and XmlDocument on provisioning XML: a wap-provisioningdoc whose outer
 * characteristic, typed by the package name and carrying a version, holds child characteristics
 * with parm and parm-query entries. The tests split a request into its children, answer parm-query
 * entries by filling in values, and give the result a new version. They also mark errors with desc
 * attributes, build an error document for an unknown type, and reject XML that does not parse.
 * Each helper takes an XmlDocument plus the characteristic type to look under.
 */
package com.symbol.xml;

import static org.junit.Assert.*;

import org.junit.Test;
import org.w3c.dom.Node;

public class XmlHelperTest {
  /**
   * Type of the outer characteristic; getValue, getNodes and the other lookups find it by this
   * string.
   */
  static final String CSP = "com.zebra.rfid.rfidmanager";
  /**
   * REQ has two child characteristics, and the second mixes a parm with a parm-query that has no
   * value.
   */
  static final String REQ = "<wap-provisioningdoc><characteristic type=\"" + CSP + "\" version=\"6.0\">\n"
      + " <characteristic type=\"AntennaConfiguration\"><parm name=\"TransmitPower\" value=\"270\"/></characteristic>\n"
      + " <characteristic type=\"RegulatoryConfig\"><parm name=\"Hopping\" value=\"1\"/><parm-query name=\"Region\"/></characteristic>\n"
      + "</characteristic></wap-provisioningdoc>";

  @Test public void splitsRequestIntoCharacteristics() {
    XmlDocument doc = new XmlDocument(REQ);
    assertEquals("6.0", XmlHelper.getValue(doc, CSP));
    // getNodes returns one XmlDocument per child characteristic, in document order, and each part
    // works with the same helpers.
    XmlDocument[] parts = XmlHelper.getNodes(doc, CSP);
    assertEquals(2, parts.length);
    assertEquals("AntennaConfiguration", XmlHelper.getElementNames(parts[0])[0]);
    assertArrayEquals(new String[] {"TransmitPower"}, XmlHelper.getParmNames(parts[0], "AntennaConfiguration"));
    assertEquals("270", XmlHelper.queryValue(parts[0], "AntennaConfiguration", "TransmitPower"));
    assertArrayEquals(new String[] {"Hopping"}, XmlHelper.getParmNames(parts[1], "RegulatoryConfig"));
    assertEquals("1", XmlHelper.queryValue(parts[1], "RegulatoryConfig", "Hopping"));
    // Region appears only as a parm-query, so queryValue yields null rather than an empty string.
    assertNull(XmlHelper.queryValue(parts[1], "RegulatoryConfig", "Region"));
  }

  @Test public void answersParmQuery() {
    XmlDocument part = XmlHelper.getNodes(new XmlDocument(REQ), CSP)[1];
    String[] names = XmlHelper.getParmQueryTypes(part, "RegulatoryConfig");
    assertArrayEquals(new String[] {"Region"}, names);
    // Names and values pair up by index, and each named parm-query becomes a parm carrying its
    // value.
    String out = XmlHelper.replaceValues(part, names, new String[] {"USA"});
    assertEquals("USA", XmlHelper.queryValue(new XmlDocument(out), "RegulatoryConfig", "Region"));
    assertFalse(out.contains("parm-query"));
    // the result is versioned as RfidCspService.process does
    XmlDocument res = XmlHelper.findElement(new XmlDocument(REQ), CSP, "6.1");
    assertEquals("6.1", XmlHelper.getValue(res, CSP));
    assertEquals(2, XmlHelper.getNodes(res, CSP).length);
  }

  @Test public void answersParmQueryWithLiteralNamesAndValues() {
    XmlDocument part = new XmlDocument("<wap-provisioningdoc><characteristic type=\"Export\">"
        + "<parm-query name=\"File.Name\"/><parm-query name=\"FileXName\"/></characteristic></wap-provisioningdoc>");
    // Names and values are matched literally: the dot in File.Name does not match FileXName, and
    // the backslashes and $1 in the value come back unchanged.
    XmlDocument out = new XmlDocument(XmlHelper.replaceValues(part, new String[] {"File.Name"},
        new String[] {"C:\\rfid\\$1.csv"}));
    assertEquals("C:\\rfid\\$1.csv", XmlHelper.queryValue(out, "Export", "File.Name"));
    assertArrayEquals(new String[] {"FileXName"}, XmlHelper.getParmQueryTypes(out, "Export"));
  }

  @Test public void rebuildsEmptyCharacteristicsWithDesc() {
    XmlDocument doc = new XmlDocument("<wap-provisioningdoc><characteristic type=\"C\">"
        + "<characteristic-error type=\"A\" version=\"1\" desc=\"d\"> </characteristic-error>"
        + "<characteristic-error type=\"B\" desc=\"e\"> </characteristic-error>"
        + "<parm name=\"P\" value=\"1\"/></characteristic></wap-provisioningdoc>");
    // After P is set to the empty value under C, both characteristic-error children survive the
    // rebuild, which is why getNodes still finds two.
    XmlDocument marked = new XmlDocument(XmlHelper.queryValueWith(doc, "C", "P", "", "Unknown parm"));
    assertEquals(2, XmlHelper.getNodes(marked, "C").length);
    assertEquals("", XmlHelper.queryValue(marked, "C", "P"));
    // Even with a new desc of "invalid", the rebuilt text keeps the desc the second error child
    // already had.
    assertTrue(XmlHelper.findNode(doc, "C", "invalid").toString().contains("desc=\"e\""));
    XmlDocument err = new XmlDocument("<wap-provisioningdoc><characteristic type=\"C\">"
        + "<parm-error name=\"Region\" desc=\"Wrong value\"/></characteristic></wap-provisioningdoc>");
    // Called with null, getFirstCharacteristic returns C, the only characteristic here, and its
    // first child is the parm-error element.
    Node parm = err.getFirstChild(err.getFirstCharacteristic(null));
    // Parm writes a parm-error back as a self-closing tag with its name and desc attributes.
    assertEquals("<parm-error name=\"Region\" desc=\"Wrong value\"/>",
        new Parm(new XmlParser(err), parm).toXmlValue());
  }

  @Test public void buildsErrorForUnknownType() {
    // With a null source document, buildDocument makes a fresh characteristic-error with the given
    // desc, and its parm-error entries come from the name, value and desc arrays by index.
    String xml = XmlHelper.buildDocument(null, CSP, "Characteristic Error", new String[] {"Reason"},
        new String[] {"Not Found"}, new String[] {"Characteristic Types is not found"}).format(false);
    // format(false) leaves out the XML declaration.
    assertFalse(xml.startsWith("<?xml"));
    assertTrue(xml.contains("<characteristic-error"));
    assertTrue(xml.contains("desc=\"Characteristic Error\""));
    assertTrue(xml.contains("<parm-error"));
    XmlDocument doc = new XmlDocument(xml);
    assertEquals(CSP, XmlHelper.getElementNames(doc)[0]);
    assertEquals("Not Found", XmlHelper.findValueByName(doc, "Reason"));
    // findNode wraps the whole request in an error carrying the given desc, while the children
    // keep their parms; the TransmitPower value of 270 read back shows this.
    String denied = XmlHelper.findNode(new XmlDocument(REQ), CSP, "Caller is Unauthorized").toString();
    assertTrue(denied.contains("desc=\"Caller is Unauthorized\""));
    assertEquals("270", XmlHelper.queryValue(XmlHelper.getNodes(new XmlDocument(denied), CSP)[0],
        "AntennaConfiguration", "TransmitPower"));
  }

  @Test public void rejectsInvalidXml() {
    // Because of the unclosed tags the document is invalid, and the helpers then return null
    // instead of throwing.
    XmlDocument doc = new XmlDocument("<wap-provisioningdoc><characteristic type=\"x\">");
    assertFalse(doc.isValid());
    assertNull(XmlHelper.getElementNames(doc));
    assertNull(XmlHelper.buildDocument(doc, CSP, null, new String[0], new String[0], new String[0]));
  }
}
