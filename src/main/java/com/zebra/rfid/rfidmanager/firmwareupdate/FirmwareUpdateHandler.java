/*
 * Runs a firmware install on an attached reader through a Handler bound to the given Looper, where
 * numeric message codes pick each step: unpacking and verifying a package, loading the component
 * list, starting FirmwareUpdateService, running the transfer, restoring settings, or aborting.
 * Progress is kept in static RfidApplication fields, chiefly firmwareFolder, firmwareFileName,
 * firmwareUpdates, componentIndex and retryCount, which the steps read and rewrite in turn. With a
 * MainActivity context, commands and options go through that activity; otherwise they go through
 * RfidServiceManager, which also sends status and reader data back here. startFirmwareUpdate sends
 * the ASCII update command, an OK reply leads to directFirmwareUpdate, which posts code 7 for the
 * transfer, and code 2 follows when the task ends.
 */
package com.zebra.rfid.rfidmanager.firmwareupdate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.zebra.command.Connect;
import com.zebra.command.CommandCodec;
import com.zebra.command.FirmwareCommand;
import com.zebra.command.GetDeviceInfo;
import com.zebra.command.StatusResponse;
import com.zebra.rfid.api3.ConnectionState;
import com.zebra.rfid.rfidmanager.MainActivity;
import com.zebra.rfid.rfidmanager.RfidCsp.RfidCspActivity;
import com.zebra.rfid.rfidmanager.RfidCsp.FirmwareVerifier;
import com.zebra.rfid.rfidmanager.RfidCsp.ZipExtractor;
import com.zebra.rfid.rfidmanager.RfidServiceManager;
import com.zebra.rfid.rfidmanager.StatusListener;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The constructor registers this object as the manager's StatusListener, so detach events arrive
 * in onStatusChanged and reader replies arrive in onDataReceived.
 */
public class FirmwareUpdateHandler implements StatusListener {
    /**
     * Built on the constructor's Looper, and every message goes to dispatchMessage, so each step
     * and each of its Thread.sleep calls runs on that Looper's thread.
     */
    public Handler handler;
    /**
     * Taken from RfidServiceManager.getInstance; used for commands, options and shutdown whenever
     * the context is not a MainActivity.
     */
    public RfidServiceManager readerManager;

    /**
     * Runs the transfer off the handler thread: onPreExecute re-inits the reader outside
     * MainActivity, doInBackground hands the file and dialog to FirmwareUpdater, and onPostExecute
     * posts code 2 so settings are restored afterwards.
     */
    public class UpdateTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Writes the outer firmwareFile field and replaces the outer firmwareHelper, so
         * handleReaderData forwards replies to the helper of the newest task.
         */
        public UpdateTask(Context context, File file) {
            firmwareFile = file;
            firmwareHelper = new FirmwareUpdater(context, readerManager);
            // The helper's completion runs only detachCallback when one is set; completionCallback
            // is run later through code 2.
            firmwareHelper.setCompletionCallback(new Runnable() {
                @Override
                public void run() {
                    if (detachCallback != null) {
                        detachCallback.run();
                    }
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // resetReader calls init on the manager only when the context is not a MainActivity.
            resetReader();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on the background thread; progressDialog stays null unless directFirmwareUpdate
            // ran with a MainActivity context and created one.
            firmwareHelper.startUpdate(firmwareFile, progressDialog);
            // The null result reaches onPostExecute, which passes it on to the superclass and does
            // not test it.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... voids) {
            super.onProgressUpdate(voids);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Code 2 is posted after every run of doInBackground, with no success test here.
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Set by startFirmwareUpdate and read by code 7 when it builds the UpdateTask.
     */
    private File firmwareFile;
    private Context context;
    /**
     * Created per UpdateTask; while it is null, handleReaderData drops every reply except the
     * answer to the update command.
     */
    private FirmwareUpdater firmwareHelper;
    private UpdateTask updateTask;
    /**
     * Created only in directFirmwareUpdate with a MainActivity context, and shared with the helper
     * for progress.
     */
    private ProgressDialog progressDialog;
    /**
     * Run when the update ends, fails or finds no file; installationFailed and two branches of
     * startFirmwareUpdate call run() directly, so it has to be set before startFirmwareUpdate.
     */
    private Runnable completionCallback;
    /**
     * Optional; run on a detach event, when the helper completes, and when the reader cannot be
     * reached.
     */
    private Runnable detachCallback = null;
    // When set, the firmware is pushed directly instead of through the ASCII update command
    private boolean directMode;

    /**
     * Points the reader manager at this context and makes this object its status listener, so
     * reader replies reach handleReaderData through onDataReceived.
     */
    public FirmwareUpdateHandler(Context context, Looper looper) {

        this.context = context;

        //  init reader manager
        readerManager = RfidServiceManager.getInstance(context);
        readerManager.setContext(context);
        readerManager.setStatusListener(this);
        this.handler = new Handler(looper) {

            @Override
            public void handleMessage(Message msg) {
                FirmwareUpdateHandler.this.dispatchMessage(msg);
            }
        };
    }

    /**
     * Shows a short toast only when the context is an Activity, and always writes the text to the
     * log.
     */
    private void showMessage(final String text) {

        if (context!= null && context instanceof Activity ) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }

        Log.i("FirmwareUpdateHandler", text);
    }

    /**
     * Codes: 1 installs the selected file, 8 installs through recovery, 6 only logs, 2 restores
     * settings after the transfer, 4 and 5 extract and verify a package and then restart at code
     * 1, 7 starts the transfer task, 9 aborts. Cases 1 and 8 have no break, so code 1 can run on
     * through 8 and 6, and 8 through 6; any return ends that chain.
     */
    private void dispatchMessage(Message message) {
        String plugFile = "";
        String selfHashFile = "";
        String firmwarePreFile = "";
        ArrayList<String> outputDataList;
        FirmwareVerifier verifier;
        ZipExtractor extraction;

        Log.d("FirmwareUpdateHandler", "Firmware Update Handler " + message.what);
        switch (message.what) {

            case 1:
                    Log.d("FirmwareUpdateHandler", "Firmware Update Handler ");
                    // Only these four exact suffixes are unpacked with ZipExtractor into
                    // /data/tmp/public/; any other name, or a mixed case such as ".Rfd", is parsed
                    // as a component list as it stands.
                    if(RfidApplication.firmwareFileName.endsWith(".SCNPLG") ||
                            RfidApplication.firmwareFileName.endsWith(".scnplg") ||
                            RfidApplication.firmwareFileName.endsWith(".RFD")    ||
                            RfidApplication.firmwareFileName.endsWith(".rfd") )
                    {
                        selfHashFile = "";
                        String pluginPath = RfidApplication.firmwareFolder + "/" + RfidApplication.firmwareFileName;
                        extraction = new ZipExtractor(pluginPath);

                        extraction.extract("/data/tmp/public/");
                        outputDataList = extraction.getExtractedPaths();
                        for(int i = 0; i < outputDataList.size(); i++)
                        {
                            String tmp = outputDataList.get(i);
                            if(tmp.endsWith(".DAT")) {
                                // Clearing firmwareFolder makes firmwareFolder + "/" + firmwareFileName
                                // resolve to the extracted .DAT path. If several .DAT entries
                                // exist, the last one wins.
                                RfidApplication.firmwareFolder = "";
                                RfidApplication.firmwareFileName = tmp;
                            }
                            else if(tmp.contains("Metadata.xml")) {
                                selfHashFile = tmp;
                            }

                        }

                        // The checksum is tested first and, with ||, the self-hash runs only after
                        // it passes; either failure or a missing file ends the update through
                        // RfidCspActivity.finishUpdate with nothing installed.
                        FirmwareVerifier firmwareVerifier = new FirmwareVerifier(RfidApplication.firmwareFileName);
                        try {
                            if (!firmwareVerifier.verifyChecksum(selfHashFile) || !firmwareVerifier.verifySelfHash(selfHashFile)) {
                                RfidCspActivity.finishUpdate();
                                return;
                            }
                        } catch (FileNotFoundException e) {
                            Log.e("FirmwareUpdateHandler", "FileNotFound", e);
                            RfidCspActivity.finishUpdate();
                            return;
                        }
                        // Removes the extracted .xml, .dsd, .scndef and .txt files once
                        // verification passes, while the .DAT named in firmwareFileName stays for
                        // the install.
                        deleteFilesWithSuffix("/data/tmp/public", ".xml");
                        deleteFilesWithSuffix("/data/tmp/public", ".dsd");
                        deleteFilesWithSuffix("/data/tmp/public", ".scndef");
                        deleteFilesWithSuffix("/data/tmp/public", ".txt");
                    }

                    // hasValidFiles also resets componentIndex and reloads firmwareUpdates. Every later
                    // step depends on that list.
                    if(!hasValidFiles()) {
                        Toast.makeText(context, "Please select valid file", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Reached only with a non-empty firmwareUpdates list.
                    RfidApplication.setNotificationShown(true);

                    // Keeps the screen on during the update, on the window held in currentWindow,
                    // when one is set.
                    if (RfidApplication.currentWindow != null) {
                        RfidApplication.currentWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }


                    if (context != null && context instanceof MainActivity) {
                        // The file that the screen installs is the one kept in firmwarefiles for the
                        // automatic update on a later attach; the update runs from that copy.
                        File picked = new File(RfidApplication.firmwareFolder, RfidApplication.firmwareFileName);
                        // Cutting firmwareFileName down to the bare name lets copyFirmwareFile
                        // write the file under firmwarefiles, and copyFirmwareFile also sets
                        // firmwareFolder to that folder; for a file named A.DAT the FILE extra
                        // becomes <dataDir>/firmwarefiles/A.DAT.
                        RfidApplication.firmwareFileName = picked.getName();
                        copyFirmwareFile(picked.getPath(), context);
                        Intent intent = new Intent();
                        intent.setClass(context, FirmwareUpdateService.class);
                        intent.setAction("com.zebra.rfid.rfidmanager.firmwareupdate.action.UPDATE_FIRMWARE");
                        intent.putExtra("FILE", RfidApplication.firmwareFolder + "/" + RfidApplication.firmwareFileName);
                        // The return ends the chain, so with a MainActivity context code 1 never
                        // runs the recovery steps of code 8.
                        context.startService(intent);
                        return;
                    }
                    // Reached only when the context is not a MainActivity; the switch then goes on
                    // into code 8 with the same RfidApplication state.
                    Log.d("FirmwareUpdateHandler", "firmware update in progress");
                    // no break: continues into the recovery case

            case 8:
                    Log.d("FirmwareUpdateHandler", "Firmware Update Handler... ");

                    // After code 1 falls through, firmwareFileName already names the extracted .DAT,
                    // so this test fails and the package is not unpacked a second time.
                    if(RfidApplication.firmwareFileName.endsWith(".SCNPLG") ||
                            RfidApplication.firmwareFileName.endsWith(".scnplg") ||
                            RfidApplication.firmwareFileName.endsWith(".RFD")    ||
                            RfidApplication.firmwareFileName.endsWith(".rfd") )
                    {
                        // extractAndVerifyPlugin returns false on a failed check or a missing
                        // file, and the return stops the recovery before any list is parsed.
                        if (!extractAndVerifyPlugin()) {
                            return;
                        }
                    }

                    // prepareRecovery may repoint firmwareFolder and firmwareFileName to a generated
                    // recovery file, so the intent built below carries that path.
                    prepareRecovery();

                    if (RfidApplication.currentWindow != null) {
                        RfidApplication.currentWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }


                    // With a MainActivity context, the recovery runs in FirmwareUpdateService
                    // under the RECOVERY_STM action with RECOVERY set to true, and the return ends
                    // the chain.
                    if (context != null && context instanceof MainActivity) {
                        Intent intent = new Intent();
                        intent.setClass(context, FirmwareUpdateService.class);
                        intent.setAction("com.zebra.rfid.rfidmanager.firmwareupdate.action.RECOVERY_STM");
                        intent.putExtra("FILE", RfidApplication.firmwareFolder + "/" + RfidApplication.firmwareFileName);
                        intent.putExtra("RECOVERY", true);
                        context.startService(intent);
                        return;
                    }
                    // Outside MainActivity, the switch goes on into code 6, which ends the chain.
                    Log.d("FirmwareUpdateHandler", "firmware update in progress");
                    // no break: continues into the deprecated case

            case 6:
                // Only logs; it is also where the chains from codes 1 and 8 end.
                Log.d("FirmwareUpdateHandler", "Depreceted approach STOP !!");
                break;

            // Runs after the transfer task: restores setOption(921600, true) through the activity
            // or the manager, waits about a second, then posts code 3 with a MainActivity context
            // or otherwise runs the callback and shuts the manager down.
            case 2:
                try {
                    if (context != null && context instanceof MainActivity) {
                        ((MainActivity) context).setOption(921600, true );

                    }
                    else {
                        // Clearing updateRequested before the option change makes handleReaderData
                        // stop forwarding replies to firmwareHelper.
                        RfidApplication.updateRequested = false;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        readerManager.setOption(921600, true);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // Blocks the handler's thread for one second between restoring the option and
                    // finishing the update.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (context != null && context instanceof MainActivity) {
                    handler.sendEmptyMessage(3);
                } else {
                    runCallbackAndStopPolling();
                }
                break;

            // Both codes unpack the package named by firmwareFolder and firmwareFileName into
            // /data/tmp/public/ and then check the extracted files in different ways.
            case 4:
            case 5:
                    plugFile = RfidApplication.firmwareFolder + "/" + RfidApplication.firmwareFileName;
                    extraction = new ZipExtractor(plugFile);
                    extraction.extract("/data/tmp/public/");
                    outputDataList = extraction.getExtractedPaths();

                    // Code 4 uses fixed positions: entry 0 is the image and entry 1 is what
                    // verifyFirmware checks it against, so a list with fewer than two entries
                    // throws IndexOutOfBoundsException.
                    if (message.what == 4) {

                        firmwarePreFile = outputDataList.get(0);
                        verifier = new FirmwareVerifier(firmwarePreFile);
                        try {
                            // On success the image path becomes firmwareFileName with an empty
                            // folder and code 1 is posted; the break leaves the switch, so the
                            // failure toast is shown only for a false result or a missing file.
                            if( verifier.verifyFirmware(outputDataList.get(1)))
                            {
                                showToast("Firmware verification success");
                                RfidApplication.firmwareFolder = "";
                                RfidApplication.firmwareFileName = outputDataList.get(0);
                                handler.sendEmptyMessage(1);
                                break;
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        showToast("Firmware verification failed... ");
                    }
                    else if (message.what == 5) {
                        // Same scan as in code 1: the last .DAT entry becomes firmwareFileName and
                        // the Metadata.xml entry is used for both checks.
                        for(int i = 0; i < outputDataList.size(); i++)
                        {
                            String tmp = outputDataList.get(i);
                            if(tmp.endsWith(".DAT")) {
                                RfidApplication.firmwareFolder = "";
                                RfidApplication.firmwareFileName = tmp;
                            }
                            else if(tmp.contains("Metadata.xml")) {
                                selfHashFile = tmp;
                            }

                        }

                        verifier = new FirmwareVerifier(RfidApplication.firmwareFileName);
                        try {
                            // Both checks have to pass; the self-hash runs only after the checksum
                            // passes, and a failure only shows a toast, with no callback run.
                            if (verifier.verifyChecksum(selfHashFile) && verifier.verifySelfHash(selfHashFile)) {
                                // Code 5 restarts at code 1 with firmwareFileName already pointing at
                                // the extracted .DAT.
                                handler.sendEmptyMessage(1);
                            } else {
                                showToast("Plugin verification failure");
                            }
                        } catch (FileNotFoundException e) {
                            Log.e("FirmwareUpdateHandler", "FileNotFound", e);
                        }
                }
                break;

            // A new UpdateTask is built for each message, as an AsyncTask can be executed only
            // once.
            case 7:
                updateTask = new UpdateTask(context, firmwareFile);
                updateTask.execute();
                break;

            // Aborts: restores the same option as code 2 but waits only half a second, then runs
            // the callback, shuts the manager down outside MainActivity, and closes the update
            // screen with "Aborted" whatever the context.
            case 9:
                try {
                    if (context != null && context instanceof MainActivity) {
                        ((MainActivity) context).setOption(921600, true );

                    }
                    else {
                        RfidApplication.updateRequested = false;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        readerManager.setOption(921600, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runCallbackAndStopPolling();
                RfidCspActivity.finishWithMessage("Aborted");
                break;
            default:
        }
    }
    /**
     * Runs completionCallback when it is set, then shuts the manager down only when the context is
     * not a MainActivity, since MainActivity handles its own polling.
     */
    private void runCallbackAndStopPolling() {
        if (completionCallback != null) {
            Log.d("FirmwareUpdateHandler", "Executing callback");
            completionCallback.run();
        }
        if(context == null || !(context instanceof MainActivity)) {
            Log.d("FirmwareUpdateHandler", "Stop polling timer when done updating from service");
            readerManager.shutdown();
        }
    }

    /**
     * Calls completionCallback without a null test, then closes the update screen with the failure
     * text.
     */
    private void installationFailed() {
        completionCallback.run();
        RfidCspActivity.finishWithMessage("Installation Failed!");
    }

    /**
     * Prepares the transfer: sets updateRequested so replies reach the helper, builds the dialog
     * titles from the file name, stops polling or shuts the manager down, changes the option for
     * device updates, shows progress and posts code 7. It is reached from an OK reply in
     * handleReaderData, or straight from startFirmwareUpdate in direct mode.
     */
    private void directFirmwareUpdate() {
        RfidApplication.updateRequested = true;
        RfidApplication.setNotificationShown(true);
        String dialogTitle = null;
        String dialogSubTitle = null;

        // parse the update list if it has not been loaded yet
        if( RfidApplication.firmwareUpdates == null ) {
            String plugFile = RfidApplication.firmwareFolder + "/" + RfidApplication.firmwareFileName;
            // Only runs when no earlier step filled the list; hasValidFiles and prepareRecovery
            // always reload it.
            RfidApplication.firmwareUpdates = new FirmwareFileParser().parse( plugFile );
        }

        // The step shown to the user is 1-based. For example, componentIndex 0 and retryCount 3 give
        // "Updating 1 of 3".
        int step = RfidApplication.componentIndex+1;
        // The substring tests run in order, so a name containing "ngeRecovery" matches before the
        // plain "nge" test, and a name with none of the four leaves both titles null. For example,
        // three entries, componentIndex 1, retryCount 2 and a name containing "BAAD" give
        // "Updating 2 of 2" and "Bootloader"; a single entry drops the step count.
        if( RfidApplication.firmwareFileName != null) {
            if (RfidApplication.firmwareFileName.contains("ngeRecovery")) {
                if( RfidApplication.firmwareUpdates.size() > 1 ) {
                    dialogTitle = "Updating " + step + " of " + RfidApplication.retryCount;
                    dialogSubTitle = "NGE Recovery";
                }
                else {
                    dialogTitle = "Updating " + " - "  + "NGE Recovery";
                    dialogSubTitle = "";
                }
            } else if (RfidApplication.firmwareFileName.contains("nge")) {
                if( RfidApplication.firmwareUpdates.size() > 1 ) {
                    dialogTitle = "Updating " + step + " of " + RfidApplication.retryCount;
                    dialogSubTitle = "RFID Radio";
                }
                else {
                    dialogTitle = "Updating " + " - " + "RFID Radio";
                    dialogSubTitle = "";
                }
            } else if (RfidApplication.firmwareFileName.contains("BAAD")) {
                if( RfidApplication.firmwareUpdates.size() > 1 ) {
                    dialogTitle = "Updating " + step + " of " + RfidApplication.retryCount;
                    dialogSubTitle = "Bootloader";
                }
                else {
                    dialogTitle = "Updating " + " - "  + "Bootloader";
                    dialogSubTitle = "";
                }
            } else if (RfidApplication.firmwareFileName.contains("PAAD")) {
                if( RfidApplication.firmwareUpdates.size() > 1 ) {
                    dialogTitle = "Updating " + step + " of " + RfidApplication.retryCount;
                    dialogSubTitle = "RFD2000";
                }
                else {
                    dialogTitle = "Updating " + " - "  + "RFD2000";
                    dialogSubTitle = "";
                }
            }
        }

        // The null check follows the title logic, so a null firmwareFileName leaves both titles null
        // and stops here.
        if( RfidApplication.firmwareFileName == null ) {
            return;
        }
        Context mainAct = context;
        try {
            // Stops polling through the activity with a MainActivity context; otherwise the
            // manager is shut down.
            if (mainAct != null && mainAct instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) mainAct;
                mainActivity.stopPolling();
            }
            else {
                readerManager.shutdown();
            }
            // Only device updates, with radioUpdate false, change the option to 9600 with false;
            // radio updates leave it as it is.
            if (!RfidApplication.radioUpdate) {
                if (mainAct != null && mainAct instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) mainAct;
                    mainActivity.setOption(9600, false );
                } else {
                    readerManager.setOption(9600, false);
                }
            }
            // Blocks the calling thread for 100 ms between the option change and the start of the
            // transfer.
            Thread.sleep(100);
            if (mainAct != null && mainAct instanceof MainActivity) {
                progressDialog = new ProgressDialog(mainAct);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle(dialogTitle);
                progressDialog.show();
                // The message is set after show(), with a line separator put before the subtitle.
                progressDialog.setMessage(System.lineSeparator() + dialogSubTitle);
            } else {
                Log.d("FirmwareUpdateHandler"," "+dialogSubTitle);
            }
            // Code 7 is posted and handled later on the handler's Looper, where the UpdateTask is
            // built and started with the current firmwareFile.
            handler.sendEmptyMessage(7);
            // The same titles and a progress of 0 go to RfidCspActivity, also when no dialog was
            // made.
            RfidCspActivity.setDialogText(dialogTitle, dialogSubTitle );
            RfidCspActivity.updateProgress( 0);

        }
        catch (Exception e) {
            // Any exception, including an interrupted sleep, is only logged; code 7 is then not
            // posted if the failure came first, and no callback is run here.
            Log.e("FirmwareUpdateHandler","Firmware update error "+e.getMessage(),e);
        }
    }

    /**
     * The radioUpdate flag selects the target: true means a radio update, false means a device update.
     * Connect is sent before the firmware command; the reader's reply arrives in handleReaderData.
     */
    private void executeFirmwareUpdateAsciiCommand() {
        FirmwareCommand firmwareCommand = new FirmwareCommand();

        if (RfidApplication.radioUpdate) {
            firmwareCommand.setStm32(false);
            firmwareCommand.setRadio(true);
        }
        else {
            firmwareCommand.setStm32(true);
            firmwareCommand.setRadio(false);
        }

        try {
            // The formatted string is only logged; both commands are formatted again when they are
            // sent.
            String firmwareCommandString = CommandCodec.format(firmwareCommand);
            Log.d("FirmwareUpdateHandler","Firmware ascii command = " + firmwareCommandString);
            Connect connect = new Connect();
            // Connect is sent before the firmware command, through the activity with a
            // MainActivity context and through the manager otherwise.
            if (context != null && context instanceof MainActivity) {
                ((MainActivity) context).sendCommand(CommandCodec.format(connect));
                ((MainActivity) context).sendCommand( CommandCodec.format(firmwareCommand));
            }
            else {

                readerManager.sendCommand(CommandCodec.format(connect));

                readerManager.sendCommand(CommandCodec.format(firmwareCommand));
            }

            Log.d("FirmwareUpdateHandler","Executing firmware cmd");
        } catch (Exception e) {
            // A formatting or send failure ends the install through installationFailed, which
            // needs completionCallback to be set.
            Log.e("FirmwareUpdateHandler", "Exception executing firmware cmd", e);
            installationFailed();
        }

    }

    /**
     * Sends a battery-only device-info request, and only when no installation is in progress and
     * the context is not a MainActivity; in every other case it does nothing.
     */
    public void requestBatteryInfo() {
        Log.d("FirmwareUpdateHandler","FirmwareInstallationInProgress = "+RfidApplication.installationInProgress);
        if (!RfidApplication.installationInProgress) {
            GetDeviceInfo deviceInfo = new GetDeviceInfo();
            deviceInfo.setBattery(true);
            deviceInfo.setPower(false);
            deviceInfo.setTemperature(false);

            if (context == null || !(context instanceof MainActivity)) {
                readerManager.sendCommand(CommandCodec.format(deviceInfo));
            }
        }
    }

    @Override
    public void onStatusChanged(int event, String s) {
        // The event code is compared with the ordinal of READER_DETACHED; every other event is
        // ignored.
        if (event == ConnectionState.READER_DETACHED.ordinal()) {
            if (detachCallback != null) {
                detachCallback.run();
            }
            // After the detach callback, the completion callback runs and, outside MainActivity,
            // the manager is shut down.
            runCallbackAndStopPolling();
        }
    }

    public void startUpdate(FirmwareUpdateService service) {
        // The path is built before shutdown and passed on; startFirmwareUpdate then rewrites
        // firmwareFolder and firmwareFileName from it.
        String plugFile = RfidApplication.firmwareFolder + "/" + RfidApplication.firmwareFileName;

        // configure reader manager so that it can be used by the helper
        readerManager.setContext(service);
        readerManager.shutdown();  //  stop polling
        startFirmwareUpdate( plugFile);
    }


    /**
     * Has to be called before startFirmwareUpdate or any failure path, since several places call
     * run() on it with no null test.
     */
    public void setCompletionCallback(Runnable completionCallback) {
        this.completionCallback = completionCallback;
    }

    @Override
    public void onDataReceived(String data) {
        // All reader data goes to handleReaderData.
        handleReaderData( data );
    }

    /**
     * Keeps a single firmware file under <dataDir>/firmwarefiles: it creates the folder, or
     * deletes every entry in it other than filePath, then copies filePath to
     * firmwarefiles/firmwareFileName. For example, when filePath is already
     * <dataDir>/firmwarefiles/A.DAT and firmwareFileName is A.DAT, that file is kept and the copy
     * is skipped.
     */
    public void copyFirmwareFile(String filePath, Context context) {

        try {
            String directory = context.getApplicationInfo().dataDir + "/firmwarefiles";
            File basePath = new File(directory);
            // firmwareFolder becomes the storage directory, while firmwareFileName must already hold the
            // target file name.
            RfidApplication.firmwareFolder = directory;
            if (!basePath.exists()) {
                basePath.mkdir();
            }
            else {
                String dataDir = context.getApplicationInfo().dataDir;
                File firmwareFolder = new File(dataDir + "/firmwarefiles");
                String[] children = firmwareFolder.list();

                // A null list from an unreadable path throws inside this try and is only printed,
                // so the copy below is still tried.
                for (int i = 0; i < children.length; i++) {
                    String file = dataDir + "/firmwarefiles" + "/" + children[i];
                    if( !file.equals( filePath) ) {
                        new File(file).delete();
                    }
                }
            }

        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // A missing source throws FileNotFoundException, which is an IOException, so it is only
        // printed and nothing is copied.
        try (InputStream in = new FileInputStream(filePath)) {
            String fileName = RfidApplication.firmwareFolder + "/" + RfidApplication.firmwareFileName;
            // When source and target are the same path, the copy is skipped and the target is not
            // opened, as opening it would empty the file.
            if( !filePath.equals(fileName) ) {
                try (OutputStream out = new FileOutputStream(fileName)) {
                    copyStream(in, out);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    /**
     * Lists the first level of /data/tmp/public and deletes each file whose name ends with suffix,
     * with a case-sensitive test; subfolders are not searched and failed deletes are ignored.
     */
    public void deleteFilesWithSuffix(String directory, String suffix) {
        File dir = new File("/data/tmp/public");
        File[] firstLevelFiles = dir.listFiles();
        for(int i=0; i<firstLevelFiles.length; i++) {
            if (firstLevelFiles[i].getName().endsWith(suffix)) {
                try {
                    File file = new File(firstLevelFiles[i].getPath());
                    file.delete();
                }  catch(Exception e) {
                }
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1; the caller's try-with-resources closes both
     * streams.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }


    /**
     * Read by startFirmwareUpdate, so it has to be set before that call to choose between the
     * ASCII command and directFirmwareUpdate.
     */
    public void setDirectMode(boolean directMode) {
        this.directMode = directMode;
    }

    /**
     * Only re-inits the manager when the context is not a MainActivity.
     */
    public void resetReader() {
        if (context == null || !(context instanceof MainActivity)) {
            readerManager.init();
        }
    }

    /**
     * Same as showMessage but with a long toast.
     */
    private void showToast(final String message) {

        if (context!= null && context instanceof Activity ) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }

        Log.i("FirmwareUpdateHandler", message);
    }

    /**
     * Run on detach, when the reader cannot be reached, and when the UpdateTask's helper
     * completes.
     */
    public void setDetachCallback(Runnable detachCallback) {
        this.detachCallback = detachCallback;
    }

    /**
     * Checks that the reader can be reached, stores the file, and then either sends the ASCII
     * command and waits for the reply or starts directFirmwareUpdate. It is called from
     * startUpdate with the package path.
     */
    public void startFirmwareUpdate(String path) {
        File firmwareFile = new File(path);

        Log.d("FirmwareUpdateHandler",""+firmwareFile.getName());

        this.firmwareFile = firmwareFile;
        RfidApplication.updateRequested = false;

        {
            // radioUpdate is reset before the check, so a radio flag from an earlier run does not
            // carry into this one.
            RfidApplication.radioUpdate = false;
            // Check state of the reader, bail out if unable to communicate to the reader
            if (!(RfidApplication.readerAttachState == ConnectionState.READER_ATTACHED.ordinal() ||
                    (RfidApplication.readerAttachState == ConnectionState.READER_ATTACHED_NOT_CONNECTED.ordinal() && RfidApplication.scanningEnabled))) {
                Log.e("FirmwareUpdateHandler", "Cannot communicate with RFID Reader");
                RfidApplication.alertShown = true;
                if (detachCallback != null) {
                    detachCallback.run();
                }
                installationFailed();
                return;

            }
        }

        if(firmwareFile.exists()) {

            // The folder and file name are rebuilt from the path; a name containing "nge" marks a
            // radio update, which picks the radio target in the ASCII command.
            RfidApplication.firmwareFolder = firmwareFile.getParent();
            RfidApplication.firmwareFileName = firmwareFile.getName();
            if (firmwareFile.getName().contains("nge")) {
                RfidApplication.radioUpdate = true;
            }

            // Without direct mode, the ASCII command is sent and the transfer starts only after
            // the reader answers OK in handleReaderData.
            if (directMode == false) {
                Log.d("FirmwareUpdateHandler", "Performing executeFirmwareUpdateAsciiCommand()");
                executeFirmwareUpdateAsciiCommand();
            } else {
                // In direct mode only device updates go to directFirmwareUpdate; a radio update
                // just runs completionCallback.
                if( RfidApplication.radioUpdate == false ) {
                    Log.d("FirmwareUpdateHandler", "Performing DirectFirmwareUpdate()");
                    directFirmwareUpdate();
                }
                else {
                    Log.d("FirmwareUpdateHandler", "I have no idea what's going on");
                    completionCallback.run();
                }
            }
        }
        else {

            try {
                // When the path does not exist, the canonical path is logged and
                // completionCallback runs; if getCanonicalPath throws, the callback is not run.
                Log.d("FirmwareUpdateHandler", String.format("path %s (%s) does not exist", path, firmwareFile.getCanonicalPath()));
                completionCallback.run();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only clears the notification flag; it sends nothing to the reader.
     */
    public void stopFirmwareInstall() {
        RfidApplication.setNotificationShown(false);
    }

    /**
     * The answer to the update command, with or without a space after the colon, is handled here;
     * any other data goes to firmwareHelper, but only while a helper exists and updateRequested is
     * set.
     */
    public void handleReaderData(final String data) {

        if(Debug.isDebuggerConnected() || RfidApplication.debugLoggerEnabled )
            Log.d("FirmwareUpdateHandler", "Helper onDataReceived "+ data);

        if(data.contains("Command: updatefirmware") || data.contains("Command:updatefirmware")) {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    StatusResponse response = StatusResponse.parse(data);
                    // An "OK" reply in any case starts directFirmwareUpdate; any other reply
                    // clears the session and notification flags, shows the reader's message and
                    // runs the completion steps.
                    if (response.message.equalsIgnoreCase("OK")) {
                        directFirmwareUpdate();
                    } else {
                        RfidApplication.sessionActive = false;
                        RfidApplication.setNotificationShown(false);
                        showMessage("Firmware installation failed\r\n" + response.message);
                        runCallbackAndStopPolling();
                    }
                }
            };

            // With an Activity context the reply is handled on the UI thread, where
            // directFirmwareUpdate may create its ProgressDialog; otherwise it runs on the calling
            // thread.
            if(context!= null && context instanceof Activity ){
                ((Activity)context).runOnUiThread(runnable);
            } else {
                runnable.run();
            }
            return;
        }

        if (this.firmwareHelper != null) {
            if (!RfidApplication.updateRequested) {
                return;
            }
            this.firmwareHelper.onResponse(data);
        }

    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Restarts the reader through the manager and records the service as unbound by storing the
     * SERVICE_UNBOUND code.
     */
    public void unbindService() {
        readerManager.startReader();
        RfidApplication.serviceState = ConnectionState.SERVICE_UNBOUND.getCode();
    }

    public boolean hasValidFiles()
    {
        // componentIndex is reset before parsing, so a new list always starts from its first
        // entry.
        RfidApplication.componentIndex = 0;

        String plugFile = RfidApplication.firmwareFolder + "/" + RfidApplication.firmwareFileName;
        FirmwareFileParser parser = new FirmwareFileParser();
        RfidApplication.firmwareUpdates = parser.parse(plugFile);

        // An empty list clears the notification flag and returns false, and code 1 then asks for a
        // valid file.
        if (RfidApplication.firmwareUpdates.isEmpty()) {

            RfidApplication.setNotificationShown(false);

            return false;
        }
        return true;
    }

   public void verifyAndCleanPlugin()
   {
       // The result is not used, so a failed check is not reported to the caller.
       extractAndVerifyPlugin();
   }

   /**
    * Same unpack and check as in code 1, except that a failed checksum or self-hash returns false
    * without calling finishUpdate, while a missing file still calls it.
    */
   boolean extractAndVerifyPlugin()
   {
       String selfHashFile = "";

       String pluginPath = RfidApplication.firmwareFolder + "/" + RfidApplication.firmwareFileName;
       ZipExtractor extraction = new ZipExtractor(pluginPath);

       extraction.extract("/data/tmp/public/");
       ArrayList<String> outputDataList = extraction.getExtractedPaths();
       for(int i = 0; i < outputDataList.size(); i++)
       {
           String tmp = outputDataList.get(i);
           if(tmp.endsWith(".DAT")) {
               RfidApplication.firmwareFolder = "";
               RfidApplication.firmwareFileName = tmp;
           }
           else if(tmp.contains("Metadata.xml")) {
               selfHashFile = tmp;
           }

       }

       FirmwareVerifier verifier = new FirmwareVerifier(RfidApplication.firmwareFileName);
       try {
           if (!verifier.verifyChecksum(selfHashFile) || !verifier.verifySelfHash(selfHashFile)) {
                Log.d("FirmwareUpdateHandler", "Plugin Verification Failed!");
               return false;
           }
       } catch (FileNotFoundException e) {
           Log.e("FirmwareUpdateHandler", "FileNotFound", e);
           RfidCspActivity.finishUpdate();
           return false;
       }
       deleteFilesWithSuffix("/data/tmp/public", ".xml");
       deleteFilesWithSuffix("/data/tmp/public", ".dsd");
       deleteFilesWithSuffix("/data/tmp/public", ".scndef");
       deleteFilesWithSuffix("/data/tmp/public", ".txt");
       return true;
   }

   /**
    * Parses the package, sets retryCount to the entry count minus one, and scans entries from 0
    * upward for a typeId of "89b123"; the first match is written out as a recovery file, and
    * firmwareFolder and firmwareFileName are repointed to it. With three entries, retryCount is 2
    * and only entries 0 and 1 are tested, so a match at entry 1 leaves componentIndex at 1 and
    * names <entry name>_recovery.DAT under /data/tmp/public/.
    */
   public void prepareRecovery()
   {
       RfidApplication.componentIndex = 0;

       String pluginPath = RfidApplication.firmwareFolder + "/" + RfidApplication.firmwareFileName;
       FirmwareFileParser parser = new FirmwareFileParser();
       RfidApplication.firmwareUpdates = parser.parse(pluginPath);
       int index = RfidApplication.firmwareUpdates.size() -1;
       // lastMessage keeps the original package path, because firmwareFolder and firmwareFileName are
       // overwritten below.
       RfidApplication.lastMessage = pluginPath;
       RfidApplication.retryCount = RfidApplication.firmwareUpdates.size()-1;
       // With zero or one entry, retryCount is 0 or less, and the method returns with the original
       // path and componentIndex 0, so code 8 installs the file as it stands.
       if( RfidApplication.retryCount <= 0 ) {
           Log.d("FirmwareUpdateHandler", "File count = 0. Please check file");
           return;
       }
       // look for the first entry of type "89b123" and extract it as the recovery file
       while( index >=1 ) {

           // componentIndex is the scan position, starting at 0. On a match it stays at that entry's
           // index, and directFirmwareUpdate later shows it as the current step.
           if (RfidApplication.firmwareUpdates.get(RfidApplication.componentIndex).typeId.equals("89b123")) {
               RfidApplication.firmwareFolder = "/data/tmp/public/";
               RfidApplication.firmwareFileName = RfidApplication.firmwareUpdates.get(RfidApplication.componentIndex).name + "_recovery.DAT";
               File recovery = new File(RfidApplication.firmwareFolder + RfidApplication.firmwareFileName);
               // Any file already at the recovery path is deleted before writeRecoveryFile is
               // called with the original package path.
               if (recovery.exists()) {
                   recovery.delete();
               }
               try {
                   parser.writeRecoveryFile(RfidApplication.lastMessage, RfidApplication.firmwareFileName, RfidApplication.firmwareUpdates.get(RfidApplication.componentIndex));
               } catch (IOException e) {
                   e.printStackTrace();
               }
               break;
           }
           RfidApplication.componentIndex += 1;
           index -= 1;

       }
   }
}
