/*
 * Resets the radio or restores its factory defaults and blocks until the reader is usable again or
 * a time limit passes. checkParams validates the names, gets the session and registers the
 * handler, then calls setParam per parameter, which sends a ResetCommand or a ChangeConfig and
 * waits up to 5 s on resetLock. The reply comes to onDataReceived, which parses it and starts the
 * ResetTask made for that command. On an OK reply the task polls RfidApplication state for up to
 * 20 s, sending a KeepAlive each second, and then notifies resetLock.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Debug;
import android.util.Log;

import com.symbol.xml.XmlDocument;
import com.symbol.xml.XmlHelper;
import com.zebra.command.ChangeConfig;
import com.zebra.command.ConfigAction;
import com.zebra.command.KeepAlive;
import com.zebra.command.ResetCommand;
import com.zebra.command.StatusResponse;
import com.zebra.rfid.rfidmanager.StatusListener;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;

public class ResetReaderHandler extends ParamHandler implements StatusListener {
    private String commandName = "ResetReader";
    private static final String[] resetParams = {"ResetRadio", "ResetRadiotofactorydefault"};
    ResetCommand resetCommand;
    private ResetTask resetTask;
    /**
     * The parsed reply of the last reset or changeconfig; the task reads its message to decide
     * whether to poll.
     */
    private StatusResponse resetResponse;
    /**
     * Assigned in checkParams and used by setParam and the task, so setParam must not run before
     * checkParams.
     */
    ReaderSessionManager commandChannel;

    Object resetLock = new Object();

    public ResetReaderHandler(Context context) {
        super(context);
    }

    private void handleResetCommand(String data) {

        resetResponse = StatusResponse.parse(data);

        // An AsyncTask runs only once. setParam makes a new ResetTask before each command, so
        // one execution happens per reset; a later matching reply, such as the reset that the
        // reader setup sends after a factory reset, finds the task started and is ignored.
        if ((resetResponse.command.trim().equalsIgnoreCase("Reset") || resetResponse.command.trim().equalsIgnoreCase("ChangeConfig"))
                && resetTask.getStatus() == AsyncTask.Status.PENDING) {
            resetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public int setParam(String paramType, String value) {
        if (Debug.isDebuggerConnected() || RfidApplication.debugLoggerEnabled)
            Log.d("RfidCspService", "param name, value = " + paramType + " " + value);

        // Cleared before sending, so the task's polling loop runs until something sets it true
        // again after this reset.
        RfidApplication.operationBound = false;
        resetTask = new ResetTask();
        switch (paramType) {
            case "ResetRadio":
                resetCommand = new ResetCommand();
                commandChannel.sendCommand(resetCommand);
                break;
            case "ResetRadiotofactorydefault":
                ChangeConfig changeConfig = new ChangeConfig();
                changeConfig.setMode(ConfigAction.RESTORE_FACTORY_DEFAULTS);
                commandChannel.sendCommand(changeConfig);
                break;
        }
        // The wait ends when the task notifies or after 5000 ms; since the task can poll for up to
        // 20 s, setParam may return while polling continues. A name matching neither case sends
        // nothing but still waits, and the return is 0 either way.
        synchronized (resetLock) {
            try {
                resetLock.wait(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public int checkParams(String[] paramTypes, XmlDocument xmlDoc) {
        int statusCode;
        statusCode = new ParamValidator(resetParams).validate(paramTypes);
        if (statusCode != 0) {
            if (Debug.isDebuggerConnected() || RfidApplication.debugLoggerEnabled)
                Log.d("RfidCspService", "param validation failed ");
            return statusCode;
        }

        commandChannel = ReaderSessionManager.getInstance(context);
        commandChannel.start(this);
        for (int i = 0; i < paramTypes.length; i++) {
            if (enableLog)
                Log.d("RfidCspService", "param Type is " + paramTypes[i]);

            String paramValue = XmlHelper.queryValue(xmlDoc, commandName, paramTypes[i]);

            // statusCode is the last setParam result, which is always 0.
            statusCode = setParam(paramTypes[i].trim(), paramValue.trim());

        }
        return statusCode;
    }

    @Override
    public void onStatusChanged(int status, String message) {

    }

    @Override
    public void onDataReceived(String data) {
        // If one reply holds both markers, the second call finds the task no longer PENDING and
        // does nothing.
        if (data.contains("Command:reset")) {
            handleResetCommand(data);
        }

        if (data.contains("Command:changeconfig")) {
            handleResetCommand(data);
        }
    }

    private class ResetTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Only an OK reply starts polling; any other reply, or a missing one, notifies at once.
         */
        protected Integer waitForReset(Void... unused) {

            if (resetResponse != null && resetResponse.message.trim().equalsIgnoreCase("OK")) {
                int pollCount = 0;
                // Up to 20 rounds of 1 s, about 20 s in all; the loop also ends on interruption,
                // when serviceState is no longer SERVICE_UNBOUND, or when the reader is reported
                // detached.
                while (!RfidApplication.operationBound && pollCount < 20) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    ++pollCount;
                    if (RfidApplication.serviceState != com.zebra.rfid.api3.ConnectionState.SERVICE_UNBOUND.a() || RfidApplication.readerAttachState == com.zebra.rfid.api3.ConnectionState.READER_DETACHED.a()) {
                        break;
                    }

                    // A KeepAlive goes out after each 1 s sleep that did not end the loop.
                    KeepAlive keepAlive = new KeepAlive();
                    if (commandChannel != null)
                        commandChannel.sendCommand(keepAlive);
                }
            }
            // Notifying here releases setParam whatever the outcome; the returned -1 is not read
            // by setParam.
            synchronized (resetLock) {
                resetLock.notifyAll();
            }
            return -1;
        }

        /**
         * Passes the result to AsyncTask's own onPostExecute, which does nothing with it.
         */
        protected void finishReset(Integer response) {
            super.onPostExecute(response);
        }

        @Override
        protected Integer doInBackground(Void... unused) {

            return waitForReset(unused);
        }

        @Override
        protected void onPostExecute(Integer response) {
            finishReset(response);

        }
    }
}
