/*
 * Under the service's lock, startUpdate treats a non-null updateThread as an update in progress
 * and posts runUpdate to a fresh HandlerThread. runUpdate builds a FirmwareUpdateHandler on that
 * thread's looper, resolves and checks the file, opens the progress screen and then hands over to
 * the handler. The handler's detach callback sets aborted, and its completion callback calls
 * endUpdate. endUpdate reads aborted to pick the ending, releases the reader and the thread, and
 * stops the service. The chosen file and the in-progress flag are shared with the rest of the app
 * through RfidApplication's static fields.
 */
package com.zebra.rfid.rfidmanager.firmwareupdate;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zebra.rfid.rfidmanager.FwUpdateInterface;
import com.zebra.rfid.rfidmanager.MainActivity;
import com.zebra.rfid.rfidmanager.RfidCsp.RfidCspActivity;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;

import java.io.File;
import java.util.Arrays;

/**
 * Runs one firmware install at a time on its own thread through FirmwareUpdateHandler.
 * UPDATE_FIRMWARE (started by the firmware screen, or bound by the CSP) and AUTO_UPDATE_FIRMWARE
 * (RFIDService, on attach; the file is the one kept in firmwarefiles) check the file first, unpacking
 * and verifying .SCNPLG/.RFD packages; RECOVERY_STM takes the recovery file the handler wrote.
 * RfidCspActivity shows the progress. At the end the service lets go of the reader and tells
 * RFIDService: RFID_ACTION_AUTO_FIRMWARE_UPDATE_ABORT when the transfer broke off or the reader
 * went away, RFID_ACTION_AUTO_FIRMWARE_UPDATE_DONE otherwise.
 */
public class FirmwareUpdateService extends Service {
    public static final String ACTION_UPDATE_FIRMWARE = "com.zebra.rfid.rfidmanager.firmwareupdate.action.UPDATE_FIRMWARE";
    public static final String ACTION_RECOVERY_STM = "com.zebra.rfid.rfidmanager.firmwareupdate.action.RECOVERY_STM";
    public static final String ACTION_AUTO_UPDATE_FIRMWARE = "com.zebra.rfid.rfidmanager.firmwareupdate.action.AUTO_UPDATE_FIRMWARE";
    /**
     * Also carries the firmware folder, not a file, in the broadcast that endUpdate sends.
     */
    public static final String EXTRA_FILE = "FILE";

    /**
     * Non-null exactly while an update runs. It is set in startUpdate and cleared in endUpdate or
     * onDestroy, each under the object's lock.
     */
    private HandlerThread updateThread;
    private FirmwareUpdateHandler updateHandler;
    /**
     * Volatile so that endUpdate sees the value the detach callback set, whichever threads they
     * run on. It is reset for each new update.
     */
    private volatile boolean aborted;

    private final FwUpdateInterface.FwUpdateInterfaceStub binder = new FwUpdateInterface.FwUpdateInterfaceStub() {
        @Override
        public void reportProgress(int packetNumber, int totalPackets) {
            Log.d("FirmwareUpdateService", "progress " + packetNumber + " of " + totalPackets);
        }

        @Override
        public void setUpdateFlag(String path, boolean status) {
            Log.d("FirmwareUpdateService", "update flag " + path + " = " + status);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding with one of the three actions starts the update just as a start command does.
        startUpdate(intent);
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startUpdate(intent);
        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent.
        return START_NOT_STICKY;
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        if (updateThread != null) {
            updateThread.quitSafely();
            updateThread = null;
        }
    }

    private synchronized void startUpdate(Intent intent) {
        final String action = intent != null ? intent.getAction() : null;
        // A null intent or any other action is ignored.
        if (!ACTION_UPDATE_FIRMWARE.equals(action) && !ACTION_RECOVERY_STM.equals(action)
                && !ACTION_AUTO_UPDATE_FIRMWARE.equals(action)) {
            return;
        }
        // A second request while one is running is dropped, not queued.
        if (updateThread != null) {
            Log.d("FirmwareUpdateService", "An update is already running, " + action + " ignored");
            return;
        }
        final String file = intent.getStringExtra(EXTRA_FILE);
        aborted = false;
        updateThread = new HandlerThread("FirmwareUpdate");
        updateThread.start();
        // Posted so that reading and verifying the file run off the main thread.
        new Handler(updateThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                runUpdate(action, file);
            }
        });
    }

    private void runUpdate(String action, String file) {
        // The handler shares the update thread's looper, so its messages run on that thread once
        // runUpdate returns.
        updateHandler = new FirmwareUpdateHandler(this, updateThread.getLooper());
        updateHandler.setDetachCallback(new Runnable() {
            @Override
            public void run() {
                aborted = true;
            }
        });
        updateHandler.setCompletionCallback(new Runnable() {
            @Override
            public void run() {
                endUpdate();
            }
        });

        if (ACTION_AUTO_UPDATE_FIRMWARE.equals(action)) {
            // The FILE extra is ignored here. The file used is the first in firmwarefiles in
            // pathname order, e.g. a.DAT before b.DAT.
            file = findFirmwareFile();
        }
        if (file == null) {
            Log.d("FirmwareUpdateService", "No firmware file for " + action);
            // With aborted still false, endUpdate reports this as done rather than aborted.
            endUpdate();
            return;
        }
        File firmwareFile = new File(file);
        // checkFile reads firmwareFileName, so these are set before it.
        RfidApplication.firmwareFolder = firmwareFile.getParent();
        RfidApplication.firmwareFileName = firmwareFile.getName();
        // the recovery file was written from an already checked package
        if (!ACTION_RECOVERY_STM.equals(action) && !checkFile()) {
            Log.d("FirmwareUpdateService", "Not a valid firmware file: " + file);
            endUpdate();
            return;
        }

        RfidApplication.installationInProgress = true;
        Intent progressScreen = new Intent(this, RfidCspActivity.class);
        // A service is not an activity, so starting one from here needs a new task.
        progressScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        progressScreen.putExtra("HEADER", RfidApplication.firmwareFileName);
        startActivity(progressScreen);
        updateHandler.startUpdate(this);
    }

    private boolean checkFile() {
        String name = RfidApplication.firmwareFileName;
        // Only these four spellings of the two extensions are unpacked first; a name ending in
        // .Rfd goes straight to hasValidFiles.
        if (name.endsWith(".SCNPLG") || name.endsWith(".scnplg") || name.endsWith(".RFD") || name.endsWith(".rfd")) {
            if (!updateHandler.extractAndVerifyPlugin()) {
                return false;
            }
        }
        return updateHandler.hasValidFiles();
    }

    private String findFirmwareFile() {
        File[] files = new File(getApplicationInfo().dataDir, "firmwarefiles").listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        Arrays.sort(files);
        return files[0].getPath();
    }

    private synchronized void endUpdate() {
        // A second call, or one made after onDestroy cleared the thread, does nothing.
        if (updateThread == null) {
            return;
        }
        RfidApplication.installationInProgress = false;
        updateHandler.readerManager.setStatusListener(null);
        // the app's screens, when it is open, hear the reader again
        if (MainActivity.getActiveContext() != null) {
            updateHandler.readerManager.setContext(MainActivity.getActiveContext());
        }
        updateHandler.unbindService();
        final Window window = RfidApplication.currentWindow;
        if (window != null) {
            // Posted to the main looper because the window belongs to the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }

        // RfidCspActivity sends the broadcast itself when it closes, and clears the update's flag
        if (RfidCspActivity.instance != null) {
            if (aborted) {
                RfidCspActivity.finishWithMessage("Aborted");
            } else {
                RfidCspActivity.finishUpdate();
            }
        } else {
            // With no progress screen open, the service clears the notification flag and sends the
            // broadcast itself.
            RfidApplication.setNotificationShown(false);
            Intent intent = new Intent(aborted ? "RFID_ACTION_AUTO_FIRMWARE_UPDATE_ABORT" : "RFID_ACTION_AUTO_FIRMWARE_UPDATE_DONE");
            intent.putExtra(EXTRA_FILE, RfidApplication.firmwareFolder);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        // quitSafely ends the looper after the messages already due, even when called from the
        // update thread itself.
        updateThread.quitSafely();
        updateThread = null;
        stopSelf();
    }
}
