package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.symbol.xml.XmlDocument;
import com.symbol.xml.XmlHelper;
import com.zebra.command.ChangeConfig;
import com.zebra.command.ConfigAction;
import com.zebra.rfid.rfidmanager.MainActivity;
import com.zebra.rfid.rfidmanager.StatusListener;

/**
 * This class handles parameter dealing for specific service/radio. And other operations like get and
 * set configuration.
 */
public class ParamHandler implements StatusListener {

    /**
     * Null when the no-argument constructor is used. Methods that use context then need another
     * instance or must avoid it.
     */
    public Context context;
    public static Boolean enableLog = true;
    /**
     * Static, so it is shared across all handlers and requests. It holds the XML response, or the
     * error for the current request.
     */
    public static String lastResult = "NA"; // for error msg
    private Object lock = new Object(); // for simple synchronization

    /** Marks the parm in the error answer held in lastResult with the message. */
    static void markParm(String paramName, String message) {
        lastResult = XmlHelper.queryValueWith(XmlHelper.findNode(new XmlDocument(lastResult), "com.zebra.rfid.rfidmanager", "invalid"), "com.zebra.rfid.rfidmanager", paramName, "", message);
    }

    public ParamHandler() {

    }

    public ParamHandler(Context context) {

        this.context = context;
    }


    /**
     * Saves configuration by waiting for the StatusListener to get notified.
     */
    private void saveConfig() {
        // Registers this handler as listener, so onDataReceived can wake the wait below.
        ReaderSessionManager rsMgr = ReaderSessionManager.getInstance(context);
        rsMgr.start(this);
        ChangeConfig cfg = new ChangeConfig();
        cfg.setMode(ConfigAction.SAVE_CONFIG);
        rsMgr.sendCommand(cfg);
        synchronized (lock) {
            try {
                // Waits at most 3 s for the changeconfig reply, then moves on whether or not the
                // save was confirmed.
                lock.wait(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set's parameter
     *
     * @param paramName String
     * @param value     String
     * @return int
     */
    public int setParam(String paramName, String value) {
        if (enableLog)
            Log.d("RfidCspService", "param name, value = " + paramName + " " + value);
        SettingsStore ss = SettingsStore.getInstance(context);
        return ss.setValue(paramName, value);
    }


    /**
     * checks parameter
     *
     * @param paramTypes String
     * @param xmlRequest XmlDocument
     * @return int
     */
    public int checkParams(String[] paramTypes, XmlDocument xmlRequest) {

        for (int i = 0; i < paramTypes.length; i++) {
            if (enableLog)
                Log.d("RfidCspService", "param Type is " + paramTypes[i]);
        }
        return 0;
    }

    /**
     * applies parameter
     *
     * @param paramTypes  String
     * @param xmlRequest  XmlDocument
     * @param profileName String
     * @return int
     */
    public int applyParams(String[] paramTypes, XmlDocument xmlRequest, String profileName) {
        // Only the result of the last setParam is returned; earlier failures are overwritten.
        int ret = 0;
        for (int i = 0; i < paramTypes.length; i++) {
            if (enableLog)
                Log.d("RfidCspService", "param Type is " + paramTypes[i]);
            // Throws if the profile has no value for the parameter, because queryValue's result is
            // trimmed.
            ret = setParam(paramTypes[i].trim(), XmlHelper.queryValue(xmlRequest, profileName, paramTypes[i]).trim());
        }
        return ret;
    }

    public void returnToMain() {
        ReaderSessionManager rsMgr = ReaderSessionManager.getInstance(context);
        // Hands the reader service back the main screen's context before switching to it.
        rsMgr.restoreMainContext();
        Intent mainIntent = new Intent();
        mainIntent.setClass(context, MainActivity.class);
        // NEW_TASK is required when starting an activity from a non-activity context such as the
        // service.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(mainIntent);
    }

    /**
     * Does nothing
     *
     * @param status int
     * @param data   String
     */
    @Override
    public void onStatusChanged(int status, String data) {

    }

    /**
     * Initialize parameter by clearing SettingsStore
     *
     * @param context Context
     */
    public void initParams(Context context) {
        SettingsStore ss = SettingsStore.getInstance(context);
        ss.clear();
    }

    /**
     * Applies configuration
     *
     * @param context   Context
     * @param resetRequested boolean
     */

    public void applyConfig(Context context, boolean resetRequested) {
        SettingsStore ss = SettingsStore.getInstance(context);
        ss.saveToPreferences(context);
        ss.clear();
        // The settings are always written to preferences. The reader is told to save only when no
        // ResetReader was requested.
        if (!resetRequested) {
            saveConfig();
        }
    }


    /**
     * Called when an rfid data/event has been received.
     *
     * @param response is server response
     */
    @Override
    public void onDataReceived(String response) {
        // Only changeconfig responses release saveConfig's wait. A null response would throw.
        if (response.contains("Command:changeconfig"))
            synchronized (lock) {
                lock.notifyAll();
            }
    }


    /**
     * Queries parameter
     *
     * @param paramType  String
     * @param xmlRequest XmlDocument
     * @return  int
     */
    public int queryParams(String[] paramType, XmlDocument xmlRequest) {

        String[] values = new String[paramType.length];
        SettingsStore ss = SettingsStore.getInstance(context);

        for (int i = 0; i < paramType.length; i++) {
            values[i] = ss.getValue(paramType[i]);
            if (enableLog)
                Log.d("RfidCspService", "param Query is " + paramType[i] + " " + values[i] + " " + values.length);
        }
        // False only when no query names were given. In that case lastResult is left unchanged and
        // -1 is returned.
        if (values.length > 0) {
            lastResult = XmlHelper.replaceValues(xmlRequest, paramType, values);
            if (enableLog)
                Log.d("RfidCspService", "result string =  " + lastResult);
            return 0;
        }
        return -1;
    }

}
