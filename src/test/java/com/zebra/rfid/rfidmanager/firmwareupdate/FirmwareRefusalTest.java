/*
 * Checks the firmware screen's refusals through the toast each press of the update button shows.
 * The cases are no file picked, a file that is not firmware, a client bound to the service, a
 * charge of 10, a detached reader, and a zip whose signature does not verify. The first test's
 * steps build on each other's state, so their order matters. Both tests end by checking that the
 * reader never received updatefirmware.
 */
package com.zebra.rfid.rfidmanager.firmwareupdate;

import static org.junit.Assert.*;

import android.os.Environment;

import com.zebra.rfid.api3.ConnectionState;
import com.zebra.rfid.api3.IRFIDDeviceInterface;
import com.zebra.rfid.rfidmanager.AppHost;
import com.zebra.rfid.rfidmanager.MainActivity;
import com.zebra.rfid.rfidmanager.R;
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
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FirmwareRefusalTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by each test, then read by update().
     */
    private MainActivity main;

    @Test public void refusesWithoutFileReaderOrChargeAndWhileAClientHoldsTheService() throws Exception {
        ReaderStandIn reader = AppHost.attachReader(tmp.getRoot());
        main = FirmwareFiles.firmwareScreen(reader);
        // No file has been picked yet.
        assertEquals("Please select a file ", update());
        // Named like a firmware file, but its content is plain text.
        File junk = new File(Environment.getExternalStorageDirectory(), "PAAD_7.DAT");
        Files.write(junk.toPath(), "not firmware".getBytes());
        FirmwareFiles.pick(main, junk);
        assertEquals("Please select valid file", update());

        IRFIDDeviceInterface client = AppHost.bindDevice(RuntimeEnvironment.getApplication(), 5000);
        // connect must succeed so that the client refusal is the one shown; the disconnect right
        // after leaves later steps with no client.
        assertTrue(client.connect("RFD2000"));
        assertEquals("Operation not allow when client is connected.", update());
        client.disconnect();

        // The battery report goes out with the status screen showing, and the wait ends only once
        // RfidApplication.batteryCharge is 10.
        main.findViewById(R.id.nav_status).performClick();
        reader.sendBattery(10, false, "Battery level low");
        assertTrue(AppHost.runUntil(5000, () -> RfidApplication.batteryCharge == 10));
        main.findViewById(R.id.nav_firmware).performClick();
        AppHost.run(0);
        // The same junk file that was refused as invalid is picked again, yet the toast now
        // reports the low charge, so the charge check comes ahead of the file check.
        FirmwareFiles.pick(main, junk);
        assertEquals("No sufficient charge on battery to update firmware. Please charge the battery.", update());

        // Detaching alone changes the toast to the connection message; file and charge are as in
        // the step before.
        AppHost.accessory(0);
        assertTrue(AppHost.runUntil(5000, () -> RfidApplication.readerAttachState == ConnectionState.READER_DETACHED.ordinal()));
        assertEquals("Please check if reader connected", update());
        // The string form of received is searched, so this holds as long as no command anywhere
        // contains updatefirmware.
        assertFalse(reader.received.toString().contains("updatefirmware"));
    }

    @Test public void refusesAPackageNotSignedByTheMaker() throws Exception {
        ReaderStandIn reader = AppHost.attachReader(tmp.getRoot());
        main = FirmwareFiles.firmwareScreen(reader);
        File unpacked = new File("/data/tmp/public"); // the device's folder for unpacked packages
        unpacked.mkdirs();
        // The DAT file and the zip sit side by side in external storage.
        File dat = FirmwareFiles.dat("PAAD_8.DAT", "app"), zip = new File(dat.getParent(), "PAAD_8.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(dat.getName()));
            out.write(Files.readAllBytes(dat.toPath()));
            // The zip pairs the DAT file with a PAAD_8.sig entry, and the assertion below expects
            // the verification toast for it.
            out.putNextEntry(new ZipEntry("PAAD_8.sig"));
            out.write(new byte[512]);
        }
        FirmwareFiles.pick(main, zip);
        // Marks for deletion at JVM exit the two entries unpacked into the folder made above, so
        // they do not outlive the test.
        new File(unpacked, dat.getName()).deleteOnExit();
        new File(unpacked, "PAAD_8.sig").deleteOnExit();
        assertEquals("Firmware verification failed... ", update());
        assertFalse(reader.received.toString().contains("updatefirmware"));
    }

    /**
     * Presses the update button, calls AppHost.run(200) and returns the latest toast text. A press
     * that shows no new toast returns the previous toast's text.
     */
    private String update() throws Exception {
        main.findViewById(R.id.button).performClick();
        AppHost.run(200);
        return ShadowToast.getTextOfLatestToast();
    }
}
