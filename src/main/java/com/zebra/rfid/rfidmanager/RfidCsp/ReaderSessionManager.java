/*
 * Shares one reader session across handlers. start obtains the RfidServiceManager, hands it the
 * latest context and the caller's status listener, and starts the reader; after that, send and
 * sendCommand pass text to it. service is set only in start, so calling send, sendCommand or
 * restoreMainContext first throws NullPointerException.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;

import com.zebra.command.Command;
import com.zebra.rfid.rfidmanager.MainActivity;
import com.zebra.rfid.rfidmanager.RfidServiceManager;
import com.zebra.rfid.rfidmanager.StatusListener;

public class ReaderSessionManager {

    Context context = null;
    static ReaderSessionManager instance;

    private ReaderSessionManager(Context c) {
        context = c;
    }

    /**
     * Every call replaces the stored context, so start uses the context of the most recent
     * getInstance caller.
     */
    public static ReaderSessionManager getInstance(Context c) {
        if (instance == null) {
            instance = new ReaderSessionManager(c);
        }
        instance.context = c;
        return instance;
    }

    public void restoreMainContext() {
        Context realContext = MainActivity.getActiveContext();
        if (realContext != null) {
            if (realContext instanceof MainActivity) {
                // MainActivity is still running, so hand the service the activity context
                service.setContext(realContext);
            }
        }
    }

    private RfidServiceManager service;

    public void sendCommand(Command command) {
        // Appends CRLF to the command's text; send passes its string unchanged, so callers of send
        // add the terminator themselves.
        service.sendCommand(command.toCommandString() + "\r\n");
    }

    public void start(StatusListener listener) {
        service = RfidServiceManager.getInstance(context);
        service.setContext(context);
        service.setStatusListener(listener);
        service.startReader();
    }
    public void send(String command) {
        service.sendCommand(command);
    }
}
