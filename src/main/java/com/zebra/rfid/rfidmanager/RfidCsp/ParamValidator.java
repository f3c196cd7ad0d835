package com.zebra.rfid.rfidmanager.RfidCsp;

import com.symbol.xml.XmlDocument;
import com.symbol.xml.XmlHelper;

import java.util.ArrayList;

public class ParamValidator {

    ArrayList allowedNames = new ArrayList();
    public ParamValidator(String [] names) {
        for (int i = 0 ; i < names.length; i++)
            allowedNames.add(names[i]);
    }

    public int validate(String params[]) {
        for (int i = 0; i < params.length; i++) {
            if (!allowedNames.contains(params[i])) {
                // The request is answered with the unknown parm marked, as a wrong value is.
                ParamHandler.lastResult = XmlHelper.queryValueWith(XmlHelper.findNode(new XmlDocument(ParamHandler.lastResult), "com.zebra.rfid.rfidmanager", "invalid"), "com.zebra.rfid.rfidmanager", params[i], "", "Unknown parm");
                return -1;
            }
        }
        return 0;
    }
}
