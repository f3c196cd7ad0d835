/*
 * Drives FirmwareUpdateService through startService with an action and a file path. Each outcome
 * is read from the DONE or ABORT broadcasts that listen collects in results. update notes how many
 * results there were and waits for one more, so results.get(n) is the outcome of the n-th update
 * in a test. attach follows listen, which resets the static attach and connection state that
 * attach then waits on. The last test calls FirmwareUpdater.updateProgress directly from a worker
 * thread.
 */
package com.zebra.rfid.rfidmanager.firmwareupdate;

import static org.junit.Assert.*;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zebra.rfid.rfidmanager.AppHost;
import com.zebra.rfid.rfidmanager.MainActivity;
import com.zebra.rfid.rfidmanager.RfidServiceManager;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;
import com.zebra.rfid.standin.ReaderStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** FirmwareUpdater's branches for a component the reader skips, one it refuses and records too short to send, through
 * FirmwareUpdateService; and the end of an update that shows a progress dialog. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdaterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Broadcast actions in arrival order; update() waits on its size.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Test public void skipsAComponentTheReaderHasAndStopsAtOneItRefuses() throws Exception {
        ReaderStandIn reader = AppHost.attachReader(tmp.getRoot());
        Application app = listen();
        attach();
        // With boot's start status set to 2, the reader takes only app, and the update still ends
        // with DONE.
        reader.startStatus.put("boot", 2);
        update(app, FirmwareUpdateService.ACTION_UPDATE_FIRMWARE, FirmwareFiles.dat("PAAD_4.DAT", "boot", "app").getPath());
        assertEquals(Arrays.asList("app"), reader.components);
        assertEquals("RFID_ACTION_AUTO_FIRMWARE_UPDATE_DONE", results.get(0));

        AppHost.accessory(0); // the reader restarts after its update
        // attach waits for operationBound again before the second update.
        attach();
        // With app's start status set to 1, the list, which still holds app from the first update,
        // gains only radio: app is not recorded again, boot after it is never sent, and the
        // outcome is ABORT.
        reader.startStatus.put("app", 1);
        update(app, FirmwareUpdateService.ACTION_UPDATE_FIRMWARE, FirmwareFiles.dat("PAAD_5.DAT", "radio", "app", "boot").getPath());
        assertEquals(Arrays.asList("app", "radio"), reader.components);
        assertEquals("RFID_ACTION_AUTO_FIRMWARE_UPDATE_ABORT", results.get(1));
    }

    @Test public void stepsOverRecordsTooShortToHoldTheirKind() throws Exception {
        ReaderStandIn reader = AppHost.attachReader(tmp.getRoot());
        Application app = listen();
        attach();
        File dat = FirmwareFiles.dat("SAADX_2.DAT", "boot");
        // Two records with length bytes 3 and 4, each followed by three type bytes, 15 bytes in
        // all. Their payloads of 3 and 4 bytes stop before payload offset 4, where dat puts a
        // record's kind.
        byte[] bytes = Files.readAllBytes(dat.toPath()), shortRecords = {3, 0, 0, 0, 1, 2, 3, 4, 0, 0, 0, 1, 2, 3, 4};
        byte[] file = Arrays.copyOf(bytes, bytes.length + shortRecords.length); // right after the header
        System.arraycopy(shortRecords, 0, file, 8, shortRecords.length);
        // Shifts the original records, from the header's end onward, to follow the inserted 15
        // bytes.
        System.arraycopy(bytes, 8, file, 8 + shortRecords.length, bytes.length - 8);
        Files.write(dat.toPath(), file);
        // The recovery action on a one-component file still sends boot and ends with DONE.
        update(app, FirmwareUpdateService.ACTION_RECOVERY_STM, dat.getPath());
        assertEquals(Arrays.asList("boot"), reader.components);
        assertEquals("RFID_ACTION_AUTO_FIRMWARE_UPDATE_DONE", results.get(0));
    }

    @Test public void theScreenStaysFreeWhileAFinishedUpdateSettles() throws Exception {
        MainActivity main = FirmwareFiles.firmwareScreen(AppHost.attachReader(tmp.getRoot()));
        FirmwareUpdater updater = new FirmwareUpdater(main, null);
        updater.progressDialog = new ProgressDialog(main);
        // updateProgress(100) runs on a separate thread that is joined before AppHost.run(0). The
        // timing check needs that run to finish within 3000 ms, with the dialog at 100 and a
        // completion toast.
        Thread transfer = new Thread(() -> updater.updateProgress(100));
        transfer.start();
        transfer.join();
        long start = System.currentTimeMillis();
        AppHost.run(0);
        assertTrue(System.currentTimeMillis() - start < 3000);
        assertEquals(100, updater.progressDialog.getProgress());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Installation Complete"));
    }

    /**
     * Clears the static service manager and the attach and connection state, creates a fresh
     * RfidServiceManager and registers a receiver for both outcome actions. The IntentFilter
     * subclass adds the second action in its initializer block.
     */
    private Application listen() {
        Application app = RuntimeEnvironment.getApplication();
        RfidServiceManager.instance = null; // an earlier test's, in this JVM
        RfidApplication.resetAttachState();
        RfidApplication.resetConnection();
        RfidServiceManager.getInstance(app);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { results.add(intent.getAction()); }
        }, new IntentFilter("RFID_ACTION_AUTO_FIRMWARE_UPDATE_DONE") {{ addAction("RFID_ACTION_AUTO_FIRMWARE_UPDATE_ABORT"); }});
        return app;
    }

    /**
     * Signals an attached accessory and asserts that RfidApplication.operationBound comes true
     * within the AppHost.runUntil call.
     */
    private static void attach() throws Exception {
        AppHost.accessory(1);
        assertTrue(AppHost.runUntil(15000, () -> RfidApplication.operationBound));
    }

    /**
     * The file path travels in EXTRA_FILE. The wait passes only once a new outcome arrives, so a
     * test that runs two updates needs one broadcast from each.
     */
    private void update(Application app, String action, String file) throws Exception {
        int done = results.size();
        app.startService(new Intent(app, FirmwareUpdateService.class).setAction(action)
                .putExtra(FirmwareUpdateService.EXTRA_FILE, file));
        assertTrue(AppHost.runUntil(30000, () -> results.size() > done));
    }
}
