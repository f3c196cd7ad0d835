/*
 * Validates the requested names against three operation notification names and, only if that
 * succeeds, applies them with the XML through applyParams under
 * RfidServiceFactory.easyTextNotificationsName, returning its status.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;
import android.util.Log;

import com.symbol.xml.XmlDocument;

public class NotificationsHandler extends ParamHandler {

    private String[] eventNames = {"ZETIOperationEndNotifications", "ZETIOperationStartNotification", "ZETIOperationStopNotification"};

    public NotificationsHandler(Context context) {
        super(context);
    }

    @Override
    public int checkParams(String[] paramTypes, XmlDocument xmlDoc) {
        int result = new ParamValidator(eventNames).validate(paramTypes);
        if(result != 0) {
            if(enableLog)
                Log.d("RfidCspService", "param validation failed ");
            return result;
        }
         result = applyParams(paramTypes, xmlDoc, RfidServiceFactory.easyTextNotificationsName);
        return result;
    }
}
