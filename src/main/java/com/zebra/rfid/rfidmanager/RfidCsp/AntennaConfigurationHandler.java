/*
 * Applies the RFIDTransmitPowerLevel parameter of an AntennaConfiguration request to the reader.
 * checkParams validates the names and starts the reader session with this handler as listener. It
 * then builds one SetAntennaConfigCommand, fills it through setParam for each parameter, sends it,
 * and blocks up to three seconds on waitLock until onDataReceived wakes it. The command object is
 * state shared by checkParams and setParam, so setParam needs checkParams to have created it
 * first.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;
import android.util.Log;

import com.symbol.xml.XmlDocument;
import com.symbol.xml.XmlHelper;
import com.zebra.command.SetAntennaConfigCommand;
import com.zebra.rfid.rfidmanager.StatusListener;

/**
 * Handler to set antenna power level
 */
public class AntennaConfigurationHandler extends ParamHandler implements StatusListener {

    /**
     * Names accepted by ParamValidator; any other name fails the whole request before the reader
     * is contacted.
     */
    private String[] supportedParams = {
            "RFIDTransmitPowerLevel"
    };
    private String configName = "AntennaConfiguration";
    private SetAntennaConfigCommand antennaConfig;
    Object waitLock = new Object();

    public AntennaConfigurationHandler(Context context) {
        super(context);
    }

    @Override
    public int setParam(String paramName, String paramValue) {

        Log.d("RfidCspService", "param = "+paramName + ", value =  "+paramValue);
        switch (paramName) {
            case "RFIDTransmitPowerLevel":
                try {
                    // Short.valueOf accepts -32768 to 32767, so "300" sets 300, while "abc" or
                    // "40000" throw and yield -1. Names without a case here fall through and
                    // return 0 with nothing set.
                    short powerLevel = Short.valueOf(paramValue);
                    antennaConfig.setPower(powerLevel);
                } catch (NumberFormatException e) {
                    Log.i("RfidCspService", "Number format exception in transmit power level");
                    return -1;
                }
        }
        return 0;
    }

    @Override
    public int checkParams(String params[], XmlDocument doc) {

        int ret;
        ParamValidator validator = new ParamValidator(supportedParams);
        // check if param names exist
        ret = validator.validate(params);
        if (ret != 0) {
            if (enableLog)
                Log.d("RfidCspService", "param validation failed ");
            return ret;
        }
        ReaderSessionManager session = ReaderSessionManager.getInstance(this.context);
        session.start(this);
        // Created after the session starts and before the loop, so every parameter of one request
        // lands in the same command.
        antennaConfig = new SetAntennaConfigCommand();
        for (int i = 0; i < params.length; i++) {
            if (enableLog)
                Log.d("RfidCspService", "param Type is " + params[i]);
            String value = XmlHelper.queryValue(doc, this.configName, params[i]);
            String paramName = params[i].trim();
            String paramValue = value.trim();
            ret = setParam(paramName, paramValue);
            if (ret != 0) {
                markParm(paramName, "Wrong value of parm");
                return ret;
            }
        }
        // The wait is bounded at 3000 ms. The returned code reflects only parameter parsing, not
        // whether the reader answered in time.
        session.sendCommand(antennaConfig);
        synchronized (waitLock) {
            try {
                waitLock.wait(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public void onStatusChanged(int status, String data) {
        Log.d("RfidCspService", "CharacteristicRfidRegulatoryConfig = " + status + " " + data);
    }

    @Override
    public void onDataReceived(String data) {
        Log.d("RfidCspService", "CharacteristicRfidRegulatoryConfig = " + data);
        // Wakes the thread blocked in checkParams; any reply, whatever its content, ends the wait.
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }
}
