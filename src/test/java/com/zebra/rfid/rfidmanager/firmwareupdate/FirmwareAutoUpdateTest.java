/*
 * Checks the automatic update path with no screen open. The firmware-update switch is ON in both
 * preference stores and a DAT file is already in the app's firmwarefiles folder. Starting
 * RFIDService and attaching the reader must then end with the reader having taken both components
 * in file order.
 */
package com.zebra.rfid.rfidmanager.firmwareupdate;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.zebra.rfid.rfidmanager.AppHost;
import com.zebra.rfid.rfidmanager.RFIDService;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;
import com.zebra.rfid.standin.ReaderStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FirmwareAutoUpdateTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void attachingAReaderOfAnotherVersionUpdatesItFromTheKeptFile() throws Exception {
        ReaderStandIn reader = AppHost.attachReader(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        // The same key is written to the default store and to the Switch store, so the test holds
        // whichever of the two the app reads.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("STATE_FIRMWAREUPDATE", "ON").commit();
        app.getSharedPreferences("Switch", Context.MODE_PRIVATE).edit().putString("STATE_FIRMWAREUPDATE", "ON").commit();
        File kept = new File(app.getApplicationInfo().dataDir, "firmwarefiles");
        kept.mkdirs();
        // FirmwareFiles.dat builds the file in external storage; moving it leaves it only in the
        // kept folder.
        Files.move(FirmwareFiles.dat("PAAD_6.DAT", "boot", "app").toPath(), new File(kept, "PAAD_6.DAT").toPath());
        RFIDService.startRfidService(app, null, null);
        AppHost.run(0);
        AppHost.accessory(1);
        // Waits for two received components and for installationInProgress to clear, so the order
        // check below sees a finished update.
        assertTrue(AppHost.runUntil(40000, () -> reader.components.size() == 2 && !RfidApplication.installationInProgress));
        assertEquals(Arrays.asList("boot", "app"), reader.components);
    }
}
