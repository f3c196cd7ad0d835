/*
 * Checks the radio parameter names of a request against a fixed list of four. When the check
 * returns zero, it writes each value found under the advanced-config profile into the settings
 * store. The validator's code is returned when it is nonzero, otherwise the code from applyParams.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;
import android.util.Log;

import com.symbol.xml.XmlDocument;

/**
 * This RadioParamHandler Class Handles radio parameters to configure RFID radio.
 */
public class RadioParamHandler extends ParamHandler {

    public static Boolean debugEnabled = true;
    /**
     * This is the complete set of names handed to ParamValidator, so radio parameters outside
     * these four are judged by the validator alone.
     */
    private String[] supportedParams = new String[]{"Linkprofile", "RFIDTransmitPowerLevel", "Tarivalue", "Dynamicpoweroptimization"};


    public RadioParamHandler(Context context) {

        super(context);
    }

    @Override
    public int checkParams(String[] paramType, XmlDocument xmlRequest) {
        int iCheckResult = 0;
        ParamValidator pv = new ParamValidator(supportedParams);
        int ret = pv.validate(paramType);
        if (ret != 0) {
            if (debugEnabled)
                Log.d("RfidCspService", "param validation failed ");
            iCheckResult = ret;
        } else {
            // Both branches return ret unchanged. That value is whatever the final setParam inside
            // applyParams produced.
            ret = applyParams(paramType, xmlRequest, RfidServiceFactory.advancedConfigName);
            if (ret == 0)
                iCheckResult = ret;
            else {
                iCheckResult = ret;
            }
        }

        return iCheckResult;
    }
}
