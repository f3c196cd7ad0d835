/*
 * Opens the debug screen through StartApp, sends a typed line with a canned reply and checks that
 * the reader received it. It then presses both LED buttons and counts the mentions of "scan_green"
 * written to System.err, expecting three.
 */
package com.zebra.rfid.rfidmanager;

import static org.junit.Assert.*;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void sendsTypedLineShowsReplyAndDrivesLeds() throws Exception {
        Activity app = StartApp.start(tmp.getRoot());
        app.findViewById(R.id.nav_debug).performClick();
        assertTrue(AppHost.runUntil(10000, () -> app.findViewById(R.id.editText) != null));
        StartApp.debugLine(app, "getregion .region ETSI", ",,ETSI,true,865700");
        assertTrue(StartApp.reader.received.contains("getregion .region ETSI"));
        // The LED files of the device are absent here: each write LedController tries fails on them.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.err is swapped for a buffer around the clicks and restored before the assertion
        // reads the captured text.
        System.setErr(new PrintStream(out, true));
        app.findViewById(R.id.button).performClick();
        app.findViewById(R.id.button2).performClick();
        AppHost.run(500);
        System.setErr(err);
        assertEquals(3, out.toString().split("scan_green").length - 1);
    }
}
