/*
 * Shows firmware-update progress: a status text and a non-cancelable horizontal progress dialog.
 * Static methods let code outside the screen drive it. Each static method posts its work with
 * runOnUiThread and does nothing while instance is null, which holds before onCreate finishes and
 * after onDestroy. onStart binds to FirmwareUpdateService and shows the dialog. finishUpdate and
 * finishWithMessage dismiss the dialog, unbind, bring MainActivity forward and finish the screen.
 * They then tell FirmwareUpdateService through a local broadcast whether the update completed or
 * was aborted.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zebra.rfid.rfidmanager.FwUpdateInterface;
import com.zebra.rfid.rfidmanager.MainActivity;
import com.zebra.rfid.rfidmanager.R;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;
import com.zebra.rfid.rfidmanager.firmwareupdate.FirmwareUpdateService;

public class RfidCspActivity extends Activity {
    /**
     * The connection is static so that the static finish methods can unbind the same object that
     * onStart registered.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName cname, IBinder binder) {
            // The binder is kept as FwUpdateInterface so that onDestroy can report back to the
            // service.
            RfidCspActivity.serviceBinder = (FwUpdateInterface) binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };
    /**
     * This is set as the last step of onCreate and cleared in onDestroy. Every static entry point
     * tests it first.
     */
    public static RfidCspActivity instance;
    public static TextView statusView;
    public static ProgressDialog progressDialog;
    public static TextView logView;
    private static FwUpdateInterface serviceBinder = null;
    /**
     * This tracks whether serviceConnection is registered. Each unbind path clears it so that a
     * later path does not unbind the same connection again.
     */
    private static boolean bound = false;

    /**
     * Called when the update completes. The UI teardown is queued on the main thread, while the
     * broadcast below is sent immediately from the caller's thread.
     */
    public static void finishUpdate() {
        if (instance != null) {
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) progressDialog.dismiss();
                    // This is checked again inside the runnable because onDestroy may have cleared
                    // instance between posting and running.
                    if (instance != null) {
                        if (bound) {
                            instance.unbindService(serviceConnection);
                            bound = false;
                        }

                        Intent mainAppIntent = new Intent();
                        mainAppIntent.setClass(instance, MainActivity.class);
                        // REORDER_TO_FRONT brings an existing MainActivity to the top instead of
                        // stacking a new copy.
                        mainAppIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        instance.startActivity(mainAppIntent);
                        instance.finish();
                    }
                }
            });

            // The intent names the service class explicitly and carries the firmware folder as
            // FILE. It is delivered through LocalBroadcastManager, so only receivers registered in
            // this process can get it.
            Intent i = new Intent();
            i.setClassName("com.zebra.rfid.rfidmanager", "com.zebra.rfid.rfidmanager.firmwareupdate.FirmwareUpdateService");
            i.setAction("RFID_ACTION_AUTO_FIRMWARE_UPDATE_DONE");
            i.putExtra("FILE", RfidApplication.firmwareFolder);
            android.support.v4.content.LocalBroadcastManager.getInstance(instance).sendBroadcast(i);
        }
    }

    /**
     * progressDialog is assigned in onCreate before instance is set, so a non-null instance means
     * the dialog exists. The dialog's maximum is 100.
     */
    public static void updateProgress(final int progress) {
        if (instance != null) {
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setProgress(progress);
                }
            });
        }
    }

    /**
     * Works like finishUpdate, but first writes message into the status text in a larger size.
     */
    public static void finishWithMessage(final String message) {
        if (instance != null) {
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) progressDialog.dismiss();
                    if (instance != null) {
                        if (bound) {
                            instance.unbindService(serviceConnection);
                            bound = false;
                        }

                        statusView.setTextSize(25);
                        statusView.setText(message);

                        Intent mainAppIntent = new Intent();
                        mainAppIntent.setClass(instance, MainActivity.class);
                        mainAppIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        instance.startActivity(mainAppIntent);
                        instance.finish();
                    }
                }
            });

            Intent i = new Intent();
            i.setClassName("com.zebra.rfid.rfidmanager", "com.zebra.rfid.rfidmanager.firmwareupdate.FirmwareUpdateService");
            // The action is chosen from the message text. For example, "Update Aborted" produces
            // the ABORT action, while any message without "Aborted" produces the DONE action.
            i.setAction( message.contains("Aborted") ? "RFID_ACTION_AUTO_FIRMWARE_UPDATE_ABORT" : "RFID_ACTION_AUTO_FIRMWARE_UPDATE_DONE");
            i.putExtra("FILE", RfidApplication.firmwareFolder);
            android.support.v4.content.LocalBroadcastManager.getInstance(instance).sendBroadcast(i);
        }
    }

    /**
     * This only changes the texts of the dialog; it does not show or hide it.
     */
    public static void setDialogText(final String title, final String message) {
        if (instance != null) {
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(message);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fw_main);

        getIntent().getStringExtra("HEADER");
        statusView = new TextView(this);
        // The second line of the status text comes from the HEADER extra of the launching intent.
        statusView.setText("Updating RFID Firmware " + System.lineSeparator() + getIntent().getStringExtra("HEADER"));
        statusView.setTextSize(18);
        RelativeLayout relLayout = findViewById(R.id.activity_fw_main);
        relLayout.addView(statusView);

        // The dialog is created here but shown in onStart, so it appears each time the screen
        // becomes visible.
        progressDialog = new ProgressDialog(RfidCspActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Installation progress");
        progressDialog.setMessage("firmware update in progress...");
        progressDialog.setMax(100);

        // Assigning instance last keeps the static helpers inactive until the views and the dialog
        // exist.
        instance = this;
    }

    /**
     * The text shows RfidApplication.firmwareFileName on the line under the heading.
     */
    public static void showUpdatingStatus(final String fileName) {
        if (instance != null) {
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusView.setText("Updating Firmware " + "\n" + RfidApplication.firmwareFileName);
                    statusView.setTextSize(18);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.plug_in_csp_sample, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent serviceIntent = new Intent();
        serviceIntent.setClass(this, FirmwareUpdateService.class);
        // With flags 0 the bind does not create FirmwareUpdateService; it connects only while the
        // service exists.
        bindService(serviceIntent, serviceConnection, 0);
        bound = true;
        // The screen stays on for as long as this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // onStop dismisses the dialog, and this call shows it again when the screen returns.
        if (progressDialog != null) progressDialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Because back presses are ignored, the screen closes only through the finish helpers or the
     * system.
     */
    @Override
    public void onBackPressed() {
        // disable back button press
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The application's notification flag is reset whenever this screen is destroyed.
        RfidApplication.setNotificationShown(false);
        if (serviceBinder != null) {
            try {
                // This runs only if the service connected and delivered a binder. A
                // RemoteException is printed and does not stop the teardown.
                serviceBinder.reportProgress(1, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // A screen destroyed without going through a finish path still lets go of the service.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        // Clearing instance turns every later static call into a no-op.
        if (instance != null) {
            instance = null;
        }
    }


}
