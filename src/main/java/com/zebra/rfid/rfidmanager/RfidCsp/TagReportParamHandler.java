package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;
import android.util.Log;

import com.symbol.xml.XmlDocument;

public class TagReportParamHandler extends ParamHandler {
    public static Boolean debugEnabled = true;
    /**
     * Tag report field names accepted here. They must match the request names exactly as
     * ParamValidator compares them.
     */
    private String[] supportedParams = new String[]{"Firstseentime-stamp", "Lastseentime-stamp",
            "ProtocolControlfield", "ReceivedSignalStrengthIndicator(RSSI)",
            "Phasedifference", "Channelindex", "Uniquetagreporting", "Tagseencount"};

    public TagReportParamHandler(Context context) {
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
            // Values come from the data-reporting profile; the last setParam result is returned.
            ret = applyParams(paramType, xmlRequest, RfidServiceFactory.dataReportingName);
            if (ret != 0) {
                iCheckResult = ret;
            } else {
                iCheckResult = ret;
            }
        }

        return iCheckResult;
    }
}
