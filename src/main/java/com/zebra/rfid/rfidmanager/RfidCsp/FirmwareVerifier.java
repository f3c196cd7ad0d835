/*
 * Checks a firmware file three ways: an RSA signature over its bytes, an MD5 checksum against the
 * value in a manifest, and an MD5 self-hash embedded in the manifest itself. verifyFirmware,
 * verifyChecksum and verifySelfHash each catch every exception and report it as false, so a
 * missing file, a bad key or malformed XML all read as a failed check. HashCalculator does the
 * hashing and XML serialisation, parseManifest pulls the firmware attribute and self-hash text
 * into a FirmwareManifest map, and loadPublicKey turns the embedded Base64 key into an RSA
 * PublicKey. The firmware path is fixed at construction; manifest and signature paths come with
 * each call.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FirmwareVerifier {

    private String firmwarePath;
    public FirmwareVerifier(String firmwarePath) {
        this.firmwarePath = firmwarePath;
    }
    /**
     * Both hash methods render MD5 as lowercase hex padded to 32 characters, the form that
     * manifest values are compared against.
     */
    public class HashCalculator {

        /**
         * Serialises the DOM with a default identity Transformer; checkSelfHash hashes this
         * output, so changing transformer settings changes the hash it computes.
         */
        public String toXmlString(Document document) throws TransformerException {
            DOMSource domSource = new DOMSource(document);
            StringWriter strWriter = new StringWriter();
            StreamResult strResult = new StreamResult(strWriter);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, strResult);
            return strWriter.toString();
        }
        /**
         * Recomputes the manifest's self-hash and compares it with the text of its first self-hash
         * element. If parsing fails, selfHash stays empty and inputSelfHash stays null, so the
         * result is false. A manifest without that element throws NullPointerException, which
         * verifySelfHash turns into false.
         */
        public boolean checkSelfHash(File inputFile) {


            MessageDigest selfHashDigest;
            try {
                selfHashDigest = MessageDigest.getInstance("MD5");
            }
            catch (NoSuchAlgorithmException e) {
                Log.e("RfidFirmwareVerify","Exception while getting digest", e);
                return false;
            }

            String selfHash = new String();
            String inputSelfHash = null;
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            Document doc;
            try {
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                doc = dBuilder.parse(inputFile);
                NodeList selfHashNodeList = doc.getElementsByTagName("self-hash");
                int nodeCount = selfHashNodeList.getLength();
                Node selfHashNode = selfHashNodeList.item(0);
                // The element is removed before serialising, so the hash covers the document
                // without its own value.
                selfHashNode.getParentNode().removeChild(selfHashNode);
                selfHash = selfHashNode.getNodeName();
                selfHash = selfHashNode.getTextContent();
                String docString = toXmlString(doc);
                docString = docString.trim();
                // Each line is trimmed and the lines are joined, so indentation and line breaks do
                // not affect the hash; for example "<a>\n  <b>x</b>\n</a>" is hashed as
                // "<a><b>x</b></a>".
                String [] linesArray = docString.split("\n");
                StringBuffer stringBuffer = new StringBuffer();
                for (String line : linesArray) {
                    stringBuffer.append(line.trim());
                }
                docString = stringBuffer.toString();
                docString = docString.replaceAll("\n", "");
                // The fixed suffix is appended after joining, and every occurrence of "UTF-8"
                // becomes "utf-8", so whoever writes the manifest must hash exactly this form.
                docString = docString + "SELF_HASH_SALT_PLACEHOLDER";
                docString = docString.replace("UTF-8","utf-8");

                // Bytes are taken in the Cp1252 charset, so characters outside it are replaced
                // before hashing.
                byte[]  inputHashDigest = selfHashDigest.digest(docString.getBytes("Cp1252"));
                BigInteger bigInt = new BigInteger(1,inputHashDigest);
                inputSelfHash = bigInt.toString(16);
                // BigInteger drops leading zeros: a digest starting with byte 0x0a gives only 31
                // hex digits, and %32s with the space replacement restores the leading 0.
                inputSelfHash = String.format("%32s", inputSelfHash).replace(' ', '0');

            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            }
            return selfHash.equals(inputSelfHash);
        }
        /**
         * Streams the file into MD5 in 8192-byte chunks. Returns null when MD5 is unavailable or
         * the file cannot be opened, and wraps a read failure in RuntimeException; verifyChecksum
         * reports both cases as a failed check.
         */
        public String computeMd5(File inFile) {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
            }
            catch (NoSuchAlgorithmException e) {
                Log.e("RfidFirmwareVerify","Exception while getting digest", e);
                return null;
            }

            InputStream is;
            try {
                is = new FileInputStream(inFile);
            }
            catch (FileNotFoundException e) {
                Log.e("RfidFirmwareVerify","Exception while getting FileInputStream", e);
                return null;
            }

            byte[] buffer = new byte[8192];
            int read;
            try {
                // A read returning 0 or -1 ends the loop; FileInputStream returns -1 at end of
                // file.
                while( (read = is.read(buffer)) > 0)
                    digest.update(buffer, 0, read);
                byte[] md5sum = digest.digest();
                BigInteger bigInt = new BigInteger(1, md5sum);
                String output = bigInt.toString(16);
                output = String.format("%32s", output).replace(' ', '0');
                is.close();
                return output; // 32 chars

            }
            catch (IOException e) {
                throw new RuntimeException("Unable to process file for MD5", e);
            }
            finally {
                try {
                    is.close();
                }
                catch (IOException e) {
                    Log.e("RfidFirmwareVerify","Exception on closing MD5 input stream", e);
                }
            }
        }
    }

    /**
     * Holds what parseManifest extracted under the keys "firmware" and "self-hash"; a key the
     * manifest did not supply maps to null.
     */
    private class FirmwareManifest  {
        protected HashMap<String, String> values = new HashMap<String, String>();
    }

    /**
     * Reads the whole signature file and the whole firmware file into arrays sized by
     * File.length(), then checks the signature with SHA256withRSA against the embedded public key.
     * Any I/O, key or signature error propagates to verifyFirmware.
     */
    private boolean verifySignature(String firmwarePath, String signaturePath) throws IOException,
            InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        File signatureFile = new File(signaturePath);
        byte[] signatureBytes = new byte[(int) signatureFile.length()];
        /** instantiate a file input stream */
        FileInputStream fileInputStream = new FileInputStream(signatureFile);
        /**read file data into bytes */
        fileInputStream.read(signatureBytes);
        fileInputStream.close();
        Log.d("RfidFirmwareVerify", "verifySignature = " + signatureFile.length());

        File file = new File (firmwarePath);
        byte[] firmwareBytes = new byte[(int) file.length()];
        fileInputStream = new FileInputStream(file);
        /**read file data into bytes */
        fileInputStream.read(firmwareBytes);
        fileInputStream.close();
        Log.d("RfidFirmwareVerify", "firmware.dat = " + file.length());
        PublicKey publicKey = loadPublicKey(this.publicKey);
        Log.d("RfidFirmwareVerify", "return public key = " + file.length());
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(publicKey);
        signature.update(firmwareBytes);
        return signature.verify(signatureBytes);
    }

    /**
     * Walks the manifest with a pull parser. On a firmware start tag, the value of the first
     * attribute, whatever its name, is stored as the checksum; on a self-hash start tag, the
     * following text is stored. Parse and I/O errors are printed and the map filled so far is
     * returned, so a missing entry surfaces later as null.
     */
    private FirmwareManifest parseManifest(String inputFilename) {
        XmlPullParserFactory xmlPullParserFactory;
        FirmwareManifest manifest = new FirmwareManifest();
        try {
            xmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
            InputStream inputStream = new FileInputStream(inputFilename);
            xmlPullParser.setInput(inputStream, null);
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            int event = xmlPullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String name0 = null;
                String name = null;
                switch (event){
                    case XmlPullParser.START_DOCUMENT:
                        Log.d("RfidFirmwareVerify", "Start document");
                        break;
                    case XmlPullParser.START_TAG:
                        name = xmlPullParser.getName();
                        Log.d("RfidFirmwareVerify", "Start tag " + name);
                        if (name != null) {
                            if (name.equals("firmware")) {
                                int attribCount = xmlPullParser.getAttributeCount();
                                Log.d("RfidFirmwareVerify", "Attribs" + attribCount);
                                if (attribCount > 0) {
                                    String attribName = xmlPullParser.getAttributeName(0);
                                    String attribValue = xmlPullParser.getAttributeValue(0);
                                    manifest.values.put("firmware", attribValue);
                                    Log.d("RfidFirmwareVerify", "attrib name = " + attribName);
                                    Log.d("RfidFirmwareVerify", "attrib name = " + attribValue);
                                }
                                xmlPullParser.next();
                                String text = xmlPullParser.getText();
                                // the event type is not advanced here, the loop re-checks the current position
                                continue;

                            } else if (name.equals("self-hash")) {
                                // Stores whatever getText() returns at the next event, so the
                                // element's text has to follow the tag directly.
                                xmlPullParser.next();
                                String text = xmlPullParser.getText();
                                manifest.values.put("self-hash", text);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name0 = xmlPullParser.getName();
                        Log.d("RfidFirmwareVerify", "End tag " + name0);
                        break;
                    case XmlPullParser.TEXT:
                        name0 = xmlPullParser.getText();
                        Log.d("RfidFirmwareVerify", "Text "+ name0);
                        break;
                }
                event = xmlPullParser.next();
            }
            System.out.println("End document");
            inputStream.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return manifest;
    }

    /**
     * Decodes the Base64 text and reads it as an X.509 SubjectPublicKeyInfo structure for an RSA
     * key; malformed input throws, which verifyFirmware reports as false.
     */
    private PublicKey loadPublicKey(String key64)
            throws NoSuchAlgorithmException, InvalidKeySpecException {

        byte[] data = Base64.decode(key64.getBytes(), Base64.DEFAULT);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(data);
        KeyFactory fact = KeyFactory.getInstance("RSA");
        return fact.generatePublic(spec);
    }


    /**
     * Base64 of the DER-encoded RSA public key that every signature is checked against; replacing
     * it changes which signatures verify.
     */
    private String publicKey = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAx/uMXPKsQld3MAJtqivhHb9greE/lRfb5CG6ZLMSXJK6sh5GWbU3gahOXnyjD5klJ8UJRMYn3Fw0wb3rQd+rgDzGCjV7Kd4PI6goFBdJGhRt3l0MyiBIv8b2MDLfsvK3dHNfZpUo1BMJx4DrurvJ18ThkNomUUAgKD1OL2ilv9z/wqaf+ewmj+hIJfZ2w1zI0rNKLCRHfQ3LH042kG4CB3Bb630W19deFtkdXNd7nbzxsqLXJuvM807f6gc5LLg4QHG19KiKrK87rXgmMCy2OQQ8uHby6xhGFwElTwoOnK01oSUVJc41ab19jPoflcYZGO7rkuLP+yW5VCvHfWDtRetijkDpELO6zHwP/CdevpwQpQXmB9yvll/geKIKaw921wGwVa1xDi1HbOOxEHqp1j3IovsCIZ47KMMAVI975Rk0AXowid8QLJYZW6EOJJqw3yuDWwzNb8zQclhR2yfTjmWNyFO43rTmrzAG11UuIQ+eD2udcDGLDRld8qSZZposj+vc4h54wCuAondXxilTCzVi+pQf4OYMzCNzZ5nSF4WEipgdOWemxA31z+ms21GzGEVWduINvBq07FNksSkrHxyFjCiJ1lJRbhAbtLyrxFztgcyVw4RSLOkRluGH8MAgw3pSst26SuLc+RUkhF8/rTcnGOcOL0m43E3pYBwVnBMCAwEAAQ==";

    /**
     * True only if the signature at signaturePath verifies over the firmware file. The declared
     * FileNotFoundException never escapes, because every exception is caught below.
     */
    public boolean verifyFirmware(String signaturePath) throws FileNotFoundException {
        boolean verifyOK = false;
        try {
            verifyOK = verifySignature(firmwarePath, signaturePath);
            Log.d("RfidFirmwareVerify", "verifyOK = " + verifyOK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verifyOK;

    }

    /**
     * Compares the firmware's MD5 with the manifest's firmware attribute using case-sensitive
     * equals, so the manifest must hold the 32-digit hex in lowercase. A null hash from computeMd5
     * throws NullPointerException here, which is caught and reported as false.
     */
    public boolean verifyChecksum(String manifestPath) throws FileNotFoundException {
        boolean verifyOK = false;
        try {
            HashCalculator hashCalculator = new HashCalculator();
            File f1 = new File(firmwarePath);
            String firmwareHash  = hashCalculator.computeMd5(f1);
            FirmwareManifest manifest = parseManifest(manifestPath);
            File f2 = new File(manifestPath);
            String manifestHash  = hashCalculator.computeMd5(f2);
            verifyOK = firmwareHash.equals(manifest.values.get("firmware"));
            Log.d("RfidFirmwareVerify", "verifyOK = " + verifyOK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verifyOK;

    }

    /**
     * Delegates to checkSelfHash; the firmware path plays no part in this check.
     */
    public boolean verifySelfHash(String manifestPath) {
        boolean verifyOK = false;
        try {
            File file1 = new File(manifestPath);
            HashCalculator hashCalculator = new HashCalculator();
            verifyOK = hashCalculator.checkSelfHash(file1);
            Log.d("RfidFirmwareVerify", "verifyOK = " + verifyOK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verifyOK;
    }
}
