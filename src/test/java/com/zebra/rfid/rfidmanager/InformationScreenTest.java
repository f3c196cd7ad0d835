/*
 * Opens the information screen and checks that its text views show the reader's firmware and nge
 * versions as ReaderStandIn holds them, along with the app version 1.0.8.5.
 */
package com.zebra.rfid.rfidmanager;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationScreenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void showsTheReaderVersionsAndTheAppVersion() throws Exception {
        Activity app = StartApp.start(tmp.getRoot());
        app.findViewById(R.id.nav_information).performClick();
        // The views exist only once the screen is shown, so the host runs until the firmware view
        // appears.
        assertTrue(AppHost.runUntil(10000, () -> app.findViewById(R.id.textView20) != null));
        assertEquals(StartApp.reader.firmware, StartApp.text(app, R.id.textView20));
        assertEquals(StartApp.reader.nge, StartApp.text(app, R.id.textView23));
        assertEquals("1.0.8.5", StartApp.text(app, R.id.textView25));
    }
}
