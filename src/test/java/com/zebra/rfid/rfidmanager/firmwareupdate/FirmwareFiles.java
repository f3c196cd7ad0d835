/*
 * Shared helpers for the firmware tests. dat builds a firmware file. firmwareScreen brings
 * MainActivity to the firmware screen with the reader attached. pick routes a file through
 * FilePicker back into that screen. progressScreen catches and builds the RfidCspActivity that an
 * update starts, and reattachWithAutoUpdate turns on automatic update and cycles the accessory.
 * The last three work on the MainActivity that firmwareScreen returns, so it runs first; it also
 * clears the static RfidServiceManager and RfidApplication state left by earlier tests in the JVM.
 */
package com.zebra.rfid.rfidmanager.firmwareupdate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.Switch;

import com.zebra.rfid.api3.ConnectionState;
import com.zebra.rfid.rfidmanager.AppHost;
import com.zebra.rfid.rfidmanager.FilePicker;
import com.zebra.rfid.rfidmanager.ListItem;
import com.zebra.rfid.rfidmanager.MainActivity;
import com.zebra.rfid.rfidmanager.R;
import com.zebra.rfid.rfidmanager.RfidServiceManager;
import com.zebra.rfid.rfidmanager.RfidCsp.RfidCspActivity;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;
import com.zebra.rfid.standin.ReaderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Test firmware files, and the firmware screen as the user reaches and uses it. */
final class FirmwareFiles {
    private FirmwareFiles() {
    }

    /** A .DAT file in external storage: per component a start, a data and an end record, then session end. */
    static File dat(String name, String... components) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Eight zero bytes form the header, so records start at offset 8, the offset the other
        // tests in this package use when they walk or splice records.
        out.write(new byte[8]);
        for (int i = 0; i < components.length; i++) {
            // Start record: the component's index plus one as a single char, then its name. For
            // "boot" at index 0 the rest is char 1 followed by boot.
            record(out, 4, (char) (i + 1) + components[i]);
            record(out, 5, "data of " + components[i]);
            record(out, 6, "");
        }
        record(out, 3, "");
        int sum = 0;
        // Sums every byte so far as an unsigned value (b & 0xff), header and records included.
        for (byte b : out.toByteArray()) sum += b & 0xff;
        // Writes -sum big-endian in two bytes; write(int) keeps only the low 8 bits. The 16-bit
        // trailer plus the sum is then 0 modulo 65536. Example: sum 300 gives -300 = 0xFFFFFED4,
        // bytes FE D4, and 0xFED4 = 65236, which is 65536 - 300.
        out.write(-sum >> 8);
        out.write(-sum);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    /**
     * A record is a length byte, the three bytes 89 b1 23, then the payload: four zero bytes, the
     * kind as one char, three zero bytes and rest. ISO-8859-1 makes each char one byte. The length
     * counts only the payload, so a record spans length + 4 bytes; an end record with empty rest
     * is 8 + 4 = 12 bytes. One length byte holds payloads up to 255 bytes.
     */
    private static void record(ByteArrayOutputStream out, int kind, String rest) {
        byte[] payload = ("\0\0\0\0" + (char) kind + "\0\0\0" + rest).getBytes(StandardCharsets.ISO_8859_1);
        out.write(payload.length);
        out.write(new byte[] {(byte) 0x89, (byte) 0xb1, 0x23}, 0, 3);
        out.write(payload, 0, payload.length);
    }

    /** Starts the app, attaches the reader (the status screen takes its battery level) and opens the firmware screen. */
    static MainActivity firmwareScreen(ReaderStandIn reader) throws Exception {
        RfidServiceManager.instance = null; // an earlier test's, in this JVM
        RfidApplication.resetAttachState();
        RfidApplication.resetConnection();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.accessory(1);
        // Waits for READER_ATTACHED and for the app's batteryCharge to equal the reader's
        // batteryLevel, so the firmware screen opens with a known charge.
        assertTrue(AppHost.runUntil(15000, () -> RfidApplication.readerAttachState == ConnectionState.READER_ATTACHED.ordinal()
                && RfidApplication.batteryCharge == reader.batteryLevel));
        // The navigation click alone is followed by AppHost.run(0) before the screen is returned
        // to the caller.
        main.findViewById(R.id.nav_firmware).performClick();
        AppHost.run(0);
        return main;
    }

    /** Picks the file through FilePicker, as the firmware screen's file button starts it. */
    static void pick(MainActivity main, File file) {
        main.findViewById(R.id.button_file).performClick();
        // The file button starts an activity for result; its intent builds the FilePicker, so the
        // picker gets the same extras.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        FilePicker picker = Robolectric.buildActivity(FilePicker.class, request.intent).setup().get();
        ListView list = picker.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks every entry whose title equals the file name; if none matches, nothing is
            // clicked and the picker's unchanged result code and intent are passed back.
            if (((ListItem) list.getItemAtPosition(i)).getTitle().equals(file.getName())) list.performItemClick(null, i, i);
        }
        // Robolectric does not return a result from the picker to MainActivity by itself, so the
        // picker's result code and intent are delivered to it here.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Opens the progress screen that FirmwareUpdateService starts for the update. */
    static ActivityController<RfidCspActivity> progressScreen() throws Exception {
        // One-element array so the lambda can store the match, since a lambda may capture only
        // effectively final locals.
        Intent[] started = new Intent[1];
        assertTrue(AppHost.runUntil(10000, () -> {
            // Takes started activities in order until one is RfidCspActivity or the queue is
            // empty. Intents taken and skipped are gone for later calls.
            for (Intent i; started[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(RfidCspActivity.class.getName())) started[0] = i;
            }
            return started[0] != null;
        }));
        // setup() takes the activity through create, start and resume with the caught intent.
        return Robolectric.buildActivity(RfidCspActivity.class, started[0]).setup();
    }

    /** Turns the settings screen's automatic update switch on, then detaches and attaches the reader. */
    static void reattachWithAutoUpdate(MainActivity main) throws Exception {
        main.findViewById(R.id.nav_settings).performClick();
        // AppHost.run(100) comes between the navigation click and the lookup of the settings
        // screen's switch.
        AppHost.run(100);
        ((Switch) main.findViewById(R.id.autoUpdate_switch)).setChecked(true);
        // Returns to the status screen before the reader is cycled.
        main.findViewById(R.id.nav_status).performClick();
        // The wait for READER_DETACHED between the two accessory calls makes the app pass through
        // a detached state before the next attach.
        AppHost.accessory(0);
        assertTrue(AppHost.runUntil(10000, () -> RfidApplication.readerAttachState == ConnectionState.READER_DETACHED.ordinal()));
        AppHost.accessory(1);
    }
}
