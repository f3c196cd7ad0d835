/*
 * Validates the requested names against the hardware and reader firmware version names and, when
 * that returns 0, passes them with the XML to applyParams under RfidServiceFactory.versionName,
 * returning its status.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;
import android.util.Log;

import com.symbol.xml.XmlDocument;

public class ReaderVersionHandler extends ParamHandler {
    public static Boolean debugEnabled = true;
    private String[] versionNames = {"HardwareVersion", "ReaderFirmwareVersion"};


    public ReaderVersionHandler(Context context) {
        super(context);
    }

    @Override
    public int checkParams(String[] paramTypes, XmlDocument xmlDoc) {

        int statusCode;

        statusCode = new ParamValidator(versionNames).validate(paramTypes);
        if(statusCode != 0) {
            if(debugEnabled)
                Log.d("RfidCspService", "param validation failed ");
            return statusCode;
        }

        statusCode = applyParams(paramTypes, xmlDoc, RfidServiceFactory.versionName);
        return statusCode;
    }

}
