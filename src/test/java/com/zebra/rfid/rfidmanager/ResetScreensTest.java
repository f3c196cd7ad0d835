/*
 * Runs the two reset actions on the settings screen against a reader that starts in ISR with a
 * single channel. Factory reset goes through a SaveSettingsDialog and sends
 * restorefactorydefaults. It is expected to leave both the reader and the app's regulatory record
 * at USA with 50 channels. Radio reset sends "reset" as its first line. Pressing it again right
 * after the success toast is refused with update_operation_not_allowed.
 */
package com.zebra.rfid.rfidmanager;

import static org.junit.Assert.*;

import com.zebra.rfid.rfidmanager.appstate.RfidApplication;
import com.zebra.rfid.standin.ReaderStandIn;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetScreensTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void factoryResetRestoresTheDefaultsAndRadioResetResets() throws Exception {
        ReaderStandIn reader = AppHost.attachReader(tmp.getRoot());
        // Starting from non-default values makes the factory reset's effect visible.
        reader.region = "ISR";
        reader.channels = "915750";
        MainActivity a = AppHost.startMain();
        String success = a.getString(R.string.operation_success_message);
        a.findViewById(R.id.nav_settings).performClick();
        AppHost.run(100);
        a.findViewById(R.id.resetFactoryDefaultButton).performClick();
        AppHost.run(100);
        a.findViewById(R.id.resetbutton).performClick();
        assertTrue(ShadowAlertDialog.getLatestDialog() instanceof SaveSettingsDialog);
        assertTrue(AppHost.runUntil(10000, () -> success.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(reader.received.contains("changeconfig .mode restorefactorydefaults"));
        assertEquals("USA", reader.region);
        assertEquals(50, reader.channels.split(",").length);
        assertTrue(RfidApplication.operationBound);
        assertEquals("USA", RfidApplication.regulatoryCommand.getRegion());

        a.findViewById(R.id.nav_settings).performClick();
        AppHost.run(100);
        // The first click only opens the reset screen. The second click, made after the log and
        // the toasts are cleared, starts the radio reset.
        a.findViewById(R.id.resetReaderButton).performClick();
        AppHost.run(100);
        reader.received.clear();
        ShadowToast.reset();
        a.findViewById(R.id.resetReaderButton).performClick();
        // The radio reset gets the longest allowance in this test, up to 25 seconds.
        assertTrue(AppHost.runUntil(25000, () -> success.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("reset", reader.received.get(0));
        a.findViewById(R.id.resetReaderButton).performClick();
        assertEquals(a.getString(R.string.update_operation_not_allowed), ShadowToast.getTextOfLatestToast());
    }
}
