/*
 * Checks that each requested parameter is one of four notification names and, only when that check
 * returns 0, hands the whole list and the XML to the shared applyParams under
 * RfidServiceFactory.serviceName.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;
import android.util.Log;

import com.symbol.xml.XmlDocument;

public class BatteryNotificationHandler extends ParamHandler {
    public static Boolean debugEnabled = true;
    private String[] notificationNames = {"BatteryNotification", "AttachNotification", "TemperatureNotification", "Pollinginterval"};


    public BatteryNotificationHandler(Context context) {
        super(context);
    }

    @Override
    public int checkParams(String[] paramTypes, XmlDocument xmlDoc) {

        int statusCode;

        statusCode = new ParamValidator(notificationNames).validate(paramTypes);
        if(statusCode != 0) {
            if(debugEnabled)
                Log.d("RfidCspService", "param validation failed ");
            return statusCode;
        }

        // A nonzero validator result has already returned above, so this status comes from
        // applyParams alone.
        statusCode = applyParams(paramTypes, xmlDoc, RfidServiceFactory.serviceName);
        return statusCode;
    }
}
