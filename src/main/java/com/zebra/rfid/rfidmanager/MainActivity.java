/*
 * Keeps itself in a static field from onCreate and onResume, so other code can reach the open
 * screen through getActiveContext until onDestroy. A button's position in screenButtons is the
 * item number showScreen takes. The settingItemId extra of the launching intent or a new intent
 * uses the same numbering. Status changes and reader lines are dispatched by the type of the
 * fragment found in frame_layout at that moment. Commands and options go straight through to
 * RfidServiceManager, which is closed only when the activity is finishing.
 */
package com.zebra.rfid.rfidmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zebra.rfid.rfidmanager.appstate.RfidApplication;
import com.zebra.rfid.rfidmanager.fragments.FirmwareFragment;
import com.zebra.rfid.rfidmanager.fragments.InformationFragment;
import com.zebra.rfid.rfidmanager.fragments.SettingsFragment;
import com.zebra.rfid.rfidmanager.fragments.SettingsFragment2;
import com.zebra.rfid.rfidmanager.fragments.StatusFragment;

import java.io.IOException;

/**
 * Launcher screen: binds the reader service through RfidServiceManager, hosts one screen at a time
 * in frame_layout and hands the service's status changes and reader lines to the screen shown.
 */
public class MainActivity extends FragmentActivity implements StatusListener {

    /**
     * Cleared in onDestroy only if it still holds this activity, so a newer instance that has
     * already set it is not lost.
     */
    private static MainActivity activeInstance;
    private static final int[] screenButtons = {R.id.nav_status, R.id.nav_settings, R.id.nav_firmware,
            R.id.nav_information, R.id.nav_debug};

    RfidServiceManager serviceManager;
    /**
     * An inner class, so connect and reset use whichever serviceManager the activity holds at the
     * time of the call.
     */
    public ReaderController readerController = new ReaderController();

    /**
     * Reader setup as the status screen asks for it: connect runs the full setup, reset only
     * re-reads the reader's information.
     */
    public class ReaderController {
        public void connect(int waitTime) {
            serviceManager.getSetupDeviceConnection(waitTime);
        }

        public void reset() {
            serviceManager.refreshInformation();
        }
    }

    public static Context getActiveContext() {
        return activeInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activeInstance = this;
        View.OnClickListener screenClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A view whose id is not in screenButtons shows nothing.
                for (int item = 0; item < screenButtons.length; item++) {
                    if (screenButtons[item] == v.getId()) {
                        showScreen(item);
                    }
                }
            }
        };
        for (int id : screenButtons) {
            findViewById(id).setOnClickListener(screenClick);
        }
        serviceManager = RfidServiceManager.getInstance(this);
        // Only on a first start; after recreation the fragment manager restores the fragment
        // already in frame_layout.
        if (savedInstanceState == null) {
            showScreen(getIntent().getIntExtra("settingItemId", 0));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent without the extra keeps the current screen.
        if (intent.hasExtra("settingItemId")) {
            showScreen(intent.getIntExtra("settingItemId", 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activeInstance = this;
        serviceManager = RfidServiceManager.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        if (activeInstance == this) {
            activeInstance = null;
        }
        // isFinishing is false when the activity is destroyed only to be recreated, so the service
        // manager is not closed then.
        if (isFinishing()) {
            serviceManager.close();
        }
        super.onDestroy();
    }

    /**
     * Screens in the order of the buttons: status, notification settings, firmware, information,
     * debug.
     */
    void showScreen(int item) {
        Fragment screen;
        switch (item) {
            case 1:
                screen = SettingsFragment2.newInstance();
                break;
            case 2:
                screen = FirmwareFragment.newInstance();
                break;
            case 3:
                screen = InformationFragment.newInstance();
                break;
            case 4:
                screen = new MainFragment();
                break;
            // Item 0, and any number outside 1 to 4 (say 7 from the extra), shows the status
            // screen.
            default:
                screen = StatusFragment.newInstance();
        }
        // replace drops whatever screen was in frame_layout. commit is asynchronous, so
        // currentScreen may still return the previous fragment until the transaction runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, screen).commit();
    }

    private Fragment currentScreen() {
        return getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    @Override
    public void onStatusChanged(int status, String info) {
        Fragment screen = currentScreen();
        // Only the status and information screens react to status changes, and any other screen
        // ignores them.
        if (screen instanceof StatusFragment) {
            ((StatusFragment) screen).onStatusEvent(status, info);
        } else if (screen instanceof InformationFragment) {
            ((InformationFragment) screen).onReaderStateChanged(status);
        }
    }

    @Override
    public void onDataReceived(String data) {
        Fragment screen = currentScreen();
        // The first type in this chain that matches gets the line, and a screen of none of these
        // types drops it.
        if (screen instanceof StatusFragment) {
            ((StatusFragment) screen).onEvent(data);
        } else if (screen instanceof RegulatorySettingsFragment) {
            ((RegulatorySettingsFragment) screen).onMessageReceived(data);
        } else if (screen instanceof SettingsFragment) {
            ((SettingsFragment) screen).handleCommand(data);
        } else if (screen instanceof InformationFragment) {
            ((InformationFragment) screen).updateInfo(data);
        } else if (screen instanceof FirmwareFragment) {
            ((FirmwareFragment) screen).forwardToUpdater(data);
        } else if (screen instanceof MainFragment) {
            ((MainFragment) screen).appendText(data + "\n");
        }
    }

    public void sendCommand(String command) {
        serviceManager.sendCommand(command);
    }

    public void sendToReader(String command) {
        sendCommand(command);
    }

    public void sendRaw(byte[] data) {
        serviceManager.sendRaw(data);
    }

    /**
     * An IOException from the service manager reaches the caller unchanged.
     */
    public void setOption(int baudRate, boolean trace) throws IOException {
        serviceManager.setOption(baudRate, trace);
    }

    public LedController getLedController() {
        return LedController.getInstance();
    }

    /**
     * Forgets the versions read from the detached reader.
     */
    public void clearReaderInfo() {
        RfidApplication.settings.clear();
    }

    /**
     * Asks the reader for its battery state; the reply reaches the status screen.
     */
    public void refreshStatus() {
        serviceManager.sendStatusRequest();
    }

    public void stopPolling() {
        serviceManager.cancelTimer();
    }

    /**
     * The reader is in its boot loader: nothing is polled until recovery mode ends.
     */
    public void enterRecoveryMode() {
        // Recovery mode only cancels the service manager's timer. Leaving it runs the full connect
        // setup with a wait of 0.
        stopPolling();
    }

    public void exitRecoveryMode() {
        readerController.connect(0);
    }
}
