/*
 * Runs whole updates from the firmware screen against ReaderStandIn. A picked file replaces an
 * older file in the kept folder and is installed again on the next attach once automatic update is
 * on. A file already in the kept folder is installed and stays the same size. With recovery mode
 * confirmed in its dialog, a package whose records carry 89 b1 23 sends only boot, but the same
 * package rewritten to 89 b1 24 is sent whole. Unchecking recovery makes the app send getversion.
 */
package com.zebra.rfid.rfidmanager.firmwareupdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.zebra.rfid.rfidmanager.AppHost;
import com.zebra.rfid.rfidmanager.MainActivity;
import com.zebra.rfid.rfidmanager.R;
import com.zebra.rfid.rfidmanager.RfidCsp.RfidCspActivity;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;
import com.zebra.rfid.standin.ReaderStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FirmwareScreenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void updatesTheReaderWithThePickedFile() throws Exception {
        ReaderStandIn reader = AppHost.attachReader(tmp.getRoot());
        MainActivity main = FirmwareFiles.firmwareScreen(reader);
        File kept = new File(main.getApplicationInfo().dataDir, "firmwarefiles");
        kept.mkdirs();
        // An unrelated older file sits in the kept folder before the pick; after the update, only
        // the new file is expected there.
        Files.write(new File(kept, "PAAD_1.DAT").toPath(), "older firmware".getBytes());
        FirmwareFiles.pick(main, FirmwareFiles.dat("PAAD_2.DAT", "boot", "app"));
        main.findViewById(R.id.button).performClick();
        ActivityController<RfidCspActivity> progress = FirmwareFiles.progressScreen();
        // Waits for the progress activity to finish and for the install flag to clear before the
        // dialog's progress is read; it must be 100.
        assertTrue(AppHost.runUntil(30000, () -> progress.get().isFinishing() && !RfidApplication.installationInProgress));
        assertEquals(100, RfidCspActivity.progressDialog.getProgress());
        assertEquals(Arrays.asList("boot", "app"), reader.components);
        // The progress activity is destroyed before the reader is cycled.
        progress.destroy();
        // the installed file is the one kept, and the next attach with automatic update installs it
        assertArrayEquals(new String[] {"PAAD_2.DAT"}, kept.list());
        FirmwareFiles.reattachWithAutoUpdate(main);
        // The reattach installs the kept PAAD_2.DAT again, so the list grows to four: the same two
        // components in the same order, twice.
        assertTrue(AppHost.runUntil(40000, () -> reader.components.size() == 4 && !RfidApplication.installationInProgress));
        assertEquals(Arrays.asList("boot", "app", "boot", "app"), reader.components);
    }

    @Test public void updatesFromTheKeptFileWhenThatIsTheOnePicked() throws Exception {
        ReaderStandIn reader = AppHost.attachReader(tmp.getRoot());
        MainActivity main = FirmwareFiles.firmwareScreen(reader);
        File kept = new File(main.getApplicationInfo().dataDir, "firmwarefiles");
        kept.mkdirs();
        File file = new File(kept, "PAAD_3.DAT");
        Files.move(FirmwareFiles.dat(file.getName(), "boot", "app").toPath(), file.toPath());
        // The size is kept to check that the file stays the same size when it is both the picked
        // source and the kept copy.
        long size = file.length();
        main.findViewById(R.id.button_file).performClick(); // the picker gives the file and its folder
        // The picker's result is supplied by hand: RESULT_OK with the file name in GetFileName and
        // its folder in GetPath.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("GetFileName", file.getName()).putExtra("GetPath", kept.getPath()));
        main.findViewById(R.id.button).performClick();
        ActivityController<RfidCspActivity> progress = FirmwareFiles.progressScreen();
        assertTrue(AppHost.runUntil(30000, () -> progress.get().isFinishing() && !RfidApplication.installationInProgress));
        assertEquals(Arrays.asList("boot", "app"), reader.components);
        assertEquals(size, file.length());
        progress.destroy();
    }

    @Test public void recoveryModeUpdatesTheRecoveryComponent() throws Exception {
        ReaderStandIn reader = AppHost.attachReader(tmp.getRoot());
        MainActivity main = FirmwareFiles.firmwareScreen(reader);
        CheckBox recovery = main.findViewById(R.id.checkBoxRecovery);
        recovery.setChecked(true);
        // Checking the box opens a confirmation dialog, and the positive button accepts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FirmwareFiles.pick(main, FirmwareFiles.dat("SAADX_1.DAT", "boot", "app"));
        main.findViewById(R.id.button).performClick();
        // Waits for a first component and a cleared install flag; the exact list [boot] then shows
        // that app was not sent.
        assertTrue(AppHost.runUntil(30000, () -> !reader.components.isEmpty() && !RfidApplication.installationInProgress));
        assertEquals(Arrays.asList("boot"), reader.components);
        // Marks for deletion at exit the boot_recovery.DAT that the recovery run leaves in the
        // unpacked folder.
        new File("/data/tmp/public/boot_recovery.DAT").deleteOnExit();
        // Only commands after this count are searched, so a getversion sent earlier cannot satisfy
        // the wait.
        int sent = reader.received.size();
        recovery.setChecked(false);
        assertTrue(AppHost.runUntil(5000, () -> reader.received.stream().skip(sent).anyMatch("getversion"::equals)));
    }

    @Test public void recoveryModeSendsAPackageWithoutARecoveryComponentWhole() throws Exception {
        ReaderStandIn reader = AppHost.attachReader(tmp.getRoot());
        MainActivity main = FirmwareFiles.firmwareScreen(reader);
        ((CheckBox) main.findViewById(R.id.checkBoxRecovery)).setChecked(true);
        // Accepts the recovery confirmation, as in the test above.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File dat = FirmwareFiles.dat("SAADX_3.DAT", "boot", "app");
        byte[] bytes = Files.readAllBytes(dat.toPath());
        int sum = 0;
        // Walks the records from offset 8, stepping by the length byte plus 4, and stops before
        // the two trailer bytes; byte i + 3 goes from 0x23 to 0x24. Example: the first start
        // record has a 13-byte payload (8 fixed bytes plus char 1 and boot), so the next record
        // starts 17 bytes later.
        for (int i = 8; i < bytes.length - 2; i += (bytes[i] & 0xff) + 4) bytes[i + 3]++; // type 89b124
        // The sum covers every byte but the last two, and the trailer is rewritten as dat writes
        // it, so the edited file still carries a matching trailer.
        for (int i = 0; i < bytes.length - 2; i++) sum += bytes[i] & 0xff;
        bytes[bytes.length - 2] = (byte) (-sum >> 8);
        bytes[bytes.length - 1] = (byte) -sum;
        Files.write(dat.toPath(), bytes);
        FirmwareFiles.pick(main, dat);
        main.findViewById(R.id.button).performClick();
        // The list must hold both components in order, which shows the package went to the reader
        // whole.
        assertTrue(AppHost.runUntil(30000, () -> reader.components.size() == 2 && !RfidApplication.installationInProgress));
        assertEquals(Arrays.asList("boot", "app"), reader.components);
    }
}
