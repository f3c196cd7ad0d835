/*
 * Runs a firmware update when the FirmwareUpdate parameter is present. checkParams validates the
 * name, reads its value from the FirmwareUpdate section of the XML and passes it to setParam,
 * which starts a FirmwareUpdateTask with that value. A bind result other than "success" marks the
 * parameter and fails with -1; otherwise the result is reported and lastResult is set to
 * "success".
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;
import android.util.Log;

import com.symbol.xml.XmlDocument;
import com.symbol.xml.XmlHelper;

public class FirmwareUpdateHandler extends ParamHandler {

    public static Boolean debugEnabled = true;
    private String[] firmwareNames = {"FirmwareUpdate"};
    private String firmwareName = "FirmwareUpdate";
    private String firmwareKey = "FirmwareUpdate";

    public FirmwareUpdateHandler(Context context) {
        super(context);
    }

    @Override
    public int setParam(String paramType, String value) {
        if(debugEnabled)
            Log.d("RfidCspService", "param name, value = " + paramType + " " + value);

        // Any other name passes through with 0 and no action.
        if(paramType.equals(firmwareKey)) {
            if(debugEnabled) Log.d("RfidCspService", "Rfid FirmwareUpdate = " + paramType + " " + value);
            FirmwareUpdateTask updateTask = new FirmwareUpdateTask(context);
            // An update service that could not be bound in time fails the parameter.
            if (!updateTask.bindAndUpdate(value).equals("success")) {
                markParm(paramType, "Firmware update not started");
                return -1;
            }
            updateTask.reportResult(value);
            lastResult = "success";
        }
        return 0;
    }

    @Override
    public int checkParams(String[] paramTypes, XmlDocument xmlDoc) {
        int statusCode;

        statusCode = new ParamValidator(firmwareNames).validate(paramTypes);
        if(statusCode != 0) {
            if(debugEnabled)
                Log.d("RfidCspService", "param validation failed ");
            return statusCode;
        }

        // Only the last setParam result is returned, so an earlier -1 is lost if a later parameter
        // succeeds.
        for (int i = 0; i < paramTypes.length; i++) {
            if(debugEnabled)
                Log.d("RfidCspService", "param Type is " + paramTypes[i]);

            String paramValue = XmlHelper.queryValue(xmlDoc, firmwareName, paramTypes[i]);

            statusCode = setParam(paramTypes[i].trim(), paramValue.trim());
        }
        return statusCode;
    }
}
