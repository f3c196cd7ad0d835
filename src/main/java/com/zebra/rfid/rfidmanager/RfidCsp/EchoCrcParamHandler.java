/*
 * Validates the parameter names of a request against the echo and CRC settings. When
 * ParamValidator returns zero, it stores each value read from the easy-text options profile. The
 * result is the validator's nonzero code or, failing that, the code from applyParams.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;
import android.util.Log;

import com.symbol.xml.XmlDocument;

public class EchoCrcParamHandler extends ParamHandler {
    /**
     * These two names form the list that ParamValidator checks the request's parameter names
     * against.
     */
    private String[] supportedParams = new String[]{"EchoinputcharactersinZETI", "ZETICRC"};

    public EchoCrcParamHandler(Context context) {
        super(context);
    }

    @Override
    public int checkParams(String[] paramType, XmlDocument xmlRequest) {
        int iCheckResult = 0;
        ParamValidator pv = new ParamValidator(supportedParams);
        int ret = pv.validate(paramType);
        if (ret != 0) {
            if (enableLog)
                Log.d("RfidCspService", "param validation failed ");
            iCheckResult = ret;
        } else {
            // Values are read under the easy-text options profile name. The returned code comes
            // from the last setParam call only.
            ret = applyParams(paramType, xmlRequest, RfidServiceFactory.easyTextOptionsName);
            if (ret != 0) {
                iCheckResult = ret;
            } else {
                iCheckResult = ret;
            }
        }

        return iCheckResult;
    }
}
