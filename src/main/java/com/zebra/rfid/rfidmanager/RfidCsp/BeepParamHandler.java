/*
 * Checks the parameter names of a request for the beep setting and, only when ParamValidator
 * returns zero, stores their values from the beeper profile through the inherited applyParams. It
 * returns the validator's code when that code is nonzero, and otherwise the code from applyParams.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;
import android.util.Log;

import com.symbol.xml.XmlDocument;

public class BeepParamHandler extends ParamHandler {
    public static Boolean debugEnabled = true;
    /**
     * This list is the only name list given to ParamValidator on each checkParams call.
     */
    private String[] supportedParams = new String[]{"BeepAfterGoodDecode"};

    public BeepParamHandler(Context context) {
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
            // This runs only after validation returned zero. applyParams reports only the return
            // of the last setParam it ran, so a failure on an earlier parameter does not show
            // here.
            ret = applyParams(paramType, xmlRequest, RfidServiceFactory.beeperName);
            if (ret != 0) {
                iCheckResult = ret;
            } else {
                iCheckResult = ret;
            }
        }

        return iCheckResult;
    }
}
