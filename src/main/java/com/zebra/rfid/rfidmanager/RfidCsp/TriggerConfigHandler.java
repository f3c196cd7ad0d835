/*
 * Validates the requested names against thirteen trigger and stop-condition names and, only when
 * that returns 0, passes them with the XML to applyParams under
 * RfidServiceFactory.triggerConfigName, returning its status.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;
import android.util.Log;

import com.symbol.xml.XmlDocument;

public class TriggerConfigHandler extends ParamHandler {
    private String[] triggerNames = {"StartRFIDOperationOnTrigger", "OperationStartTriggeringMode", "RepeatStartTrigger", "StopRFIDOperationOnTrigger", "OperationStopTriggeringMode", "RFIDOperationStoponTagSeenCount", "RFIDOperationStoponTimeout", "RFIDOperationStoponInventoryCount", "StartDelayafterTrigger", "RFIDOperationTagSeenStopCount", "RFIDOperationInventoryStopCount", "Stoptriggertimeout", "TagPopulation"};

    public TriggerConfigHandler(Context context) {
        super(context);
    }

    @Override
    public int checkParams(String[] paramTypes, XmlDocument xmlDoc) {
        int statusCode;
        statusCode = new ParamValidator(triggerNames).validate(paramTypes);
        if (statusCode != 0) {
            if (enableLog)
                Log.d("RfidCspService", "param validation failed ");
            return statusCode;
        }

        // Nothing in this class talks to the reader directly; all further work is left to
        // applyParams.
        statusCode = applyParams(paramTypes, xmlDoc, RfidServiceFactory.triggerConfigName);
        return statusCode;
    }
}
