/*
 * Runs firmware work on an AsyncTask and offers a separate helper that binds to
 * FirmwareUpdateService to start an update. doInBackground passes its arguments to runUpdate, and
 * the string it returns reaches onUpdateDone on the main thread through onPostExecute.
 * bindAndUpdate and reportResult share firmwareService: bindAndUpdate fills it once the binding
 * connects, and reportResult sends a result through it only after that.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zebra.rfid.rfidmanager.FwUpdateInterface;
import com.zebra.rfid.rfidmanager.RFIDService;
import com.zebra.rfid.rfidmanager.firmwareupdate.FirmwareUpdateService;

public class FirmwareUpdateTask extends AsyncTask {


    /**
     * Set from the connection callback in bindAndUpdate; while it is null, reportResult does
     * nothing.
     */
    private FwUpdateInterface firmwareService = null;
    /**
     * Monitor on which bindAndUpdate waits and which the connection callback notifies.
     */
    Object lock = new Object();
    private Context context;
    public FirmwareUpdateTask(Context context) {
        this.context = context;
    }

    public static Boolean debugEnabled = true;


    protected String runUpdate(String... file) {
        if (debugEnabled)
            Log.d("RfidFirmwareUpdateTask", "Firmware file URI = " + file[0]);
        String result = "success";
        for (int i = 0; i < 50; i++) {
            Log.d("RfidFirmwareUpdateTask", "Firmware file URI = " + file[0]);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    protected void onProgress(Integer... progress) {
    }

    /**
     * Sends the result with a false flag through the bound update interface; a RemoteException is
     * only printed.
     */
    protected void reportResult(String result) {
        try {
            if (firmwareService != null)
                firmwareService.setUpdateFlag(result, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    protected String bindAndUpdate(String file) {

        if (debugEnabled)
            Log.d("RfidFirmwareUpdateTask", "Firmware file URI = " + file);
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, FirmwareUpdateService.class);
        // The path travels to the service as the FILE extra under this action, and
        // BIND_AUTO_CREATE creates the service if it is not running.
        serviceIntent.setAction("com.zebra.rfid.rfidmanager.firmwareupdate.action.UPDATE_FIRMWARE");
        serviceIntent.putExtra("FILE", file);
        context.bindService(
                serviceIntent, new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        firmwareService = (FwUpdateInterface)service;
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
        // ServiceConnection callbacks are delivered on the main thread, so this method has to run
        // on another thread; if it ran on the main thread, the connection could only arrive after
        // the 10 second wait ended.
        synchronized (lock) {
            try {
                lock.wait(10 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Success only once the update service is connected, which starts the update.
        return firmwareService != null ? "success" : "failure";
    }

    protected void onUpdateDone(String result) {
        Log.d("RfidFirmwareUpdateTask", "Firmware update done = " + result);
    }

    @Override
    protected Object doInBackground(Object[] file) {
        return runUpdate((String [])file);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Object result) {
        onUpdateDone((String)result);
    }

    @Override
    protected void onProgressUpdate(Object[] progress) {
        onProgress((Integer[]) progress);
    }

    /**
     * Binding callbacks for RFIDService. The cast to RFIDService.LocalBinder requires the service
     * to run in this process, and the service reference it stores is cleared on disconnect.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        public RFIDService service;
        @Override
        public void onServiceConnected(ComponentName className, IBinder baService) {
            Log.d("RfidFirmwareUpdateTask", "Service is now bound");
            RFIDService.LocalBinder binder = (RFIDService.LocalBinder) baService;
            service = binder.getService();
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            service = null;
            Log.d("RfidFirmwareUpdateTask", "Service is no longer bound");
        }
    };
}
