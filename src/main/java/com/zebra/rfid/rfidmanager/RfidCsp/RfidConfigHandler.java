/*
 * Stores RFID Manager UI settings, with one parameter that can start a firmware update instead.
 * checkParams validates the names and reads each value from the RFIDManager section of the XML.
 * setParam starts a FirmwareUpdateTask for UseFirmwareUpdate set to "1", returns 0 for the
 * advanced-options key without storing it, and writes every other pair to SettingsStore, whose
 * result becomes the status.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;
import android.util.Log;

import com.symbol.xml.XmlDocument;
import com.symbol.xml.XmlHelper;

public class RfidConfigHandler extends ParamHandler {
    public static Boolean debugEnabled = true;
    private String[] uiNames = {"RFIDManagerUI", "FirmwareUpdateUI", "SettingsControlUI", "UseFirmwareUpdate"};
    private static String useFirmwareKey = "UseFirmwareUpdate";
    private static String advancedOptionsKey = "RfidConfigAdvancedOptions";

    public RfidConfigHandler(Context context) {
        super(context);
    }

    @Override
    public int setParam(String paramType, String value) {
        if(debugEnabled)
            Log.d("RfidCspService", "param name, value = " + paramType + " " + value);
        // UseFirmwareUpdate with any value other than "1" starts no update and falls through to
        // SettingsStore like the other names.
        if(paramType.equals(useFirmwareKey))
        {
            if(value.equals("1"))
            {
                if(debugEnabled) Log.d("RfidCspService", "Rfid FirmwareUpdate = " + paramType + " " + value);
                FirmwareUpdateTask updateTask = new FirmwareUpdateTask(context);
                if (!updateTask.bindAndUpdate(value).equals("success")) {
                    markParm(paramType, "Firmware update not started");
                    return -1;
                }
                lastResult = "success";
                return 0;
            }
        }
        if(paramType.equals(advancedOptionsKey))
        {
            return 0;
        }
        return SettingsStore.getInstance(context).setValue(paramType, value);
    }

    @Override
    public int checkParams(String[] paramTypes, XmlDocument xmlDoc) {
        int statusCode;

        statusCode = new ParamValidator(uiNames).validate(paramTypes);
        if(statusCode != 0) {
            if(debugEnabled)
                Log.d("RfidCspService", "param validation failed ");
            return statusCode;
        }

        for (int i = 0; i < paramTypes.length; i++) {

            if(debugEnabled)
                Log.d("RfidCspService", "param Type is " + paramTypes[i]);

            String paramValue = XmlHelper.queryValue(xmlDoc, "RFIDManager" , paramTypes[i]);

            // Only the last parameter's status is returned; an earlier failure is overwritten.
            statusCode = setParam(paramTypes[i].trim(), paramValue.trim());
        }
        return statusCode;
    }
}
