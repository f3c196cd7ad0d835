/*
 * Collects reader replies into one text log and writes it to a file under /sdcard. checkParams
 * validates the single ExportSettings name, registers this handler with the ReaderSessionManager,
 * reads the mode through setParam, then sends a chain of commands, each followed by a wait of up
 * to 3 s on replyLock. onDataReceived runs on the reply side: it wakes the waiting thread and
 * appends the reply to commandLog. Mode 1 adds device info, version, query params and log requests
 * before the capabilities request that every mode sends, and the collected log is saved at the
 * end.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;
import android.util.Log;

import com.symbol.xml.XmlDocument;
import com.symbol.xml.XmlHelper;
import com.zebra.command.CommandCodec;
import com.zebra.command.CommandType;
import com.zebra.command.ConfigMode;
import com.zebra.command.GetCapabilities;
import com.zebra.command.GetDeviceInfo;
import com.zebra.command.GetVersion;
import com.zebra.command.LogCommand;
import com.zebra.rfid.rfidmanager.StatusListener;

import java.io.FileWriter;

class ExportSettingsHandler extends ParamHandler implements StatusListener {
    public static Boolean debugEnabled = true;
    private String[] exportNames = {"ExportSettings"};
    private String exportName = "ExportSettings";

    private GetDeviceInfo deviceInfoRequest;
    private GetVersion versionRequest;
    /**
     * Set from the XML value by setParam; 1 selects the full export, and it starts at 0 so a call
     * with no parameters sends only GetCapabilities.
     */
    private int exportMode;

    /**
     * Shared between the thread running checkParams, which waits on it, and the reply callback,
     * which notifies it; each wait also ends after 3000 ms without a reply.
     */
    Object replyLock = new Object();
    /**
     * Each reply is appended with a leading newline; nothing in this class resets it between
     * calls.
     */
    private String commandLog = "";

    public ExportSettingsHandler(Context context) {
        super(context);
        this.exportMode = 0;
    }

    @Override
    public int setParam(String paramType, String value) {
        Log.d("RfidCspService", "param = " + paramType + ", value =  " + value);

        // Integer.decode accepts decimal, 0x hex and leading-0 octal forms, so "0x1" also selects
        // mode 1; non-numeric text throws NumberFormatException out of checkParams.
        exportMode = Integer.decode(value);
        return 0;
    }

    @Override
    public int checkParams(String[] paramTypes, XmlDocument xmlDoc) {
        int statusCode;
        statusCode = new ParamValidator(exportNames).validate(paramTypes);
        if (statusCode != 0) {
            if (debugEnabled)
                Log.d("RfidCspService", "param validation failed ");
            return statusCode;
        }

        ReaderSessionManager cmdChannel = ReaderSessionManager.getInstance(context);
        // The handler must be registered as listener before commands are sent, or the replies that
        // fill commandLog and wake replyLock are never received.
        cmdChannel.start(this);

        for (int i = 0; i < paramTypes.length; i++) {
            if (debugEnabled)
                Log.d("RfidCspService", "param Type is " + paramTypes[i]);

            String paramValue = XmlHelper.queryValue(xmlDoc, exportName, paramTypes[i]);

            // statusCode ends up as the last setParam result, which is 0 whenever setParam
            // returns.
            statusCode = setParam(paramTypes[i].trim(), paramValue.trim());

        }

        // Only mode 1 sends the device info, version, query params and log commands. Every other
        // mode sends only GetCapabilities.
        if (this.exportMode == 1) {

            deviceInfoRequest = new GetDeviceInfo();
            deviceInfoRequest.setPower(true);

            cmdChannel.sendCommand(deviceInfoRequest);
            synchronized (replyLock) {
                try {
                    replyLock.wait(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            versionRequest = new GetVersion();
            cmdChannel.sendCommand(versionRequest);
            synchronized (replyLock) {
                try {
                    replyLock.wait(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Unlike the other requests, this one is formatted by CommandCodec and sent as raw
            // text through send.
            cmdChannel.send(CommandCodec.format(CommandType.COMMAND_SETQUERYPARAMS, ConfigMode.CURRENT));
            synchronized (replyLock) {
                try {
                    replyLock.wait(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            LogCommand command = new LogCommand();
            command.setChoice((short) 2);

            command.setOption((short) 2);
            cmdChannel.send(CommandCodec.format(command));

            // The loop body runs twice (maxCount 3 becomes 2, then 1, and stops at 0), so about 2
            // s pass for log output to arrive before the final wait.
            int maxCount = 3;
            while (--maxCount > 0) {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            synchronized (replyLock) {
                try {
                    replyLock.wait(3000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        cmdChannel.sendCommand(new GetCapabilities());

        synchronized (replyLock) {
            try {
                replyLock.wait(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A further fixed 3 s pause after the capabilities wait lets late replies reach commandLog
        // before it is written.
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        saveCommandLog(commandLog);
        return statusCode;
    }

    @Override
    public void onStatusChanged(int status, String message) {

    }
    /**
     * Reply callback registered through start(this); it notifies replyLock before appending, so
     * the woken thread may continue while the newest reply is still being added.
     */
    @Override
    public void onDataReceived(String data) {

        Log.d("RfidCspService", "CharacteristicRfidExportSettings onData" + data);
        if(data.contains(""))
        {
            synchronized (replyLock) {

                replyLock.notifyAll();

            }
        }
        commandLog += '\n';
        commandLog += data;
    }
    /**
     * Writes the commandLog field to the file, replacing its content; any exception is only
     * printed, so checkParams still returns its status.
     */
    public void saveCommandLog(String logText)
    {
        try {
            FileWriter fw = new FileWriter("/sdcard/trapper_getcmds.txt");
            fw.write(commandLog);
            fw.flush();
            fw.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
