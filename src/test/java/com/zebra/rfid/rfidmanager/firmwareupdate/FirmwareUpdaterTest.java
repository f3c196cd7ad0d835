package com.zebra.rfid.rfidmanager.firmwareupdate;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zebra.rfid.rfidmanager.AppHost;
import com.zebra.rfid.rfidmanager.RfidServiceManager;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;
import com.zebra.rfid.standin.ReaderStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** FirmwareUpdater's branches for a component the reader skips and one it refuses, through FirmwareUpdateService. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdaterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Test public void skipsAComponentTheReaderHasAndStopsAtOneItRefuses() throws Exception {
        ReaderStandIn reader = AppHost.attachReader(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        RfidServiceManager.getInstance(app);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { results.add(intent.getAction()); }
        }, new IntentFilter("RFID_ACTION_AUTO_FIRMWARE_UPDATE_DONE") {{ addAction("RFID_ACTION_AUTO_FIRMWARE_UPDATE_ABORT"); }});
        attach();
        reader.startStatus.put("boot", 2);
        update(app, FirmwareFiles.dat("PAAD_4.DAT", "boot", "app").getPath());
        assertEquals(Arrays.asList("app"), reader.components);
        assertEquals("RFID_ACTION_AUTO_FIRMWARE_UPDATE_DONE", results.get(0));

        AppHost.accessory(0); // the reader restarts after its update
        attach();
        reader.startStatus.put("app", 1);
        update(app, FirmwareFiles.dat("PAAD_5.DAT", "radio", "app", "boot").getPath());
        assertEquals(Arrays.asList("app", "radio"), reader.components);
        assertEquals("RFID_ACTION_AUTO_FIRMWARE_UPDATE_ABORT", results.get(1));
    }

    private static void attach() throws Exception {
        AppHost.accessory(1);
        assertTrue(AppHost.runUntil(15000, () -> RfidApplication.operationBound));
    }

    private void update(Application app, String file) throws Exception {
        int done = results.size();
        app.startService(new Intent(app, FirmwareUpdateService.class).setAction(FirmwareUpdateService.ACTION_UPDATE_FIRMWARE)
                .putExtra(FirmwareUpdateService.EXTRA_FILE, file));
        assertTrue(AppHost.runUntil(30000, () -> results.size() > done));
    }
}
