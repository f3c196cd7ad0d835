/*
 * Walks through MainActivity's regulatory screen against an attached reader, using the region
 * spinner, the channel check boxes and the Apply button (button3), and checks the toast and the
 * reader's resulting state. Each step builds on the previous one. First a region is applied before
 * its channels load, then ETSI is applied with two channels, then Apply is pressed again
 * unchanged, then with no channels. Finally a bound client blocks both Apply and factory reset.
 * The client field holds that binding.
 */
package com.zebra.rfid.rfidmanager;

import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zebra.rfid.api3.ConnectionState;
import com.zebra.rfid.api3.IRFIDDeviceInterface;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;
import com.zebra.rfid.standin.ReaderStandIn;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegionSettingsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private IRFIDDeviceInterface client;

    @Test public void chosenRegionAndChannelsAreSetOnTheReader() throws Exception {
        ReaderStandIn reader = AppHost.attachReader(tmp.getRoot());
        MainActivity a = AppHost.startMain();
        a.findViewById(R.id.buttonRegulatory).performClick();
        AppHost.run(100);
        Spinner regions = a.findViewById(R.id.currentRegionSpinner);
        LinearLayout boxes = a.findViewById(R.id.regChannelCheckBoxes);
        // The starting state is USA selected, four regions offered and 50 channel boxes, with the
        // first box disabled.
        assertEquals("USA", regions.getSelectedItem());
        assertEquals(4, regions.getCount());
        assertTrue(AppHost.runUntil(3000, () -> boxes.getChildCount() == 50));
        assertFalse(boxes.getChildAt(0).isEnabled());
        // Apply pressed before the picked region's channels are shown sends the region
        regions.setSelection(2);
        // The listener is called directly so that item 2 is taken up at once. Apply is pressed
        // before that region's channel boxes are rebuilt, and the reader should still get JPN_L.
        regions.getOnItemSelectedListener().onItemSelected(regions, null, 2, 2);
        a.findViewById(R.id.button3).performClick();
        assertTrue(AppHost.runUntil(3000, () -> "Settings applied".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("JPN_L", reader.region);
        ShadowToast.reset();

        regions.setSelection(1);
        // Item 1 is expected to show four enabled boxes. Checking boxes 1 and 3 gives channels
        // 866300 and 867500.
        assertTrue(AppHost.runUntil(3000, () -> boxes.getChildCount() == 4 && boxes.getChildAt(0).isEnabled()));
        ((CheckBox) boxes.getChildAt(1)).setChecked(true);
        ((CheckBox) boxes.getChildAt(3)).setChecked(true);
        a.findViewById(R.id.button3).performClick();
        assertTrue(AppHost.runUntil(3000, () -> "Settings applied".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("ETSI 866300,867500", reader.region + " " + reader.channels);
        // The app's own record must show ETSI before the repeat Apply, which is expected to answer
        // "Region already set" straight away.
        assertTrue(AppHost.runUntil(3000, () -> "ETSI".equals(RfidApplication.regulatoryCommand.getRegion())));
        a.findViewById(R.id.button3).performClick();
        assertEquals("Region already set", ShadowToast.getTextOfLatestToast());

        ((CheckBox) boxes.getChildAt(1)).setChecked(false);
        ((CheckBox) boxes.getChildAt(3)).setChecked(false);
        a.findViewById(R.id.button3).performClick();
        // With no channel checked, the reader refuses the change and keeps its previous channels.
        // The toast carries the reader's reason.
        assertTrue(AppHost.runUntil(3000, () -> "Failed to apply settings\r\nChannel Not Supported".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("866300,867500", reader.channels);

        client = AppHost.bindDevice(a.getApplicationContext(), 3000);
        // This connect is given only the serial, not the RFD2000-prefixed name.
        assertTrue(client.connect(reader.serial));
        // SERVICE_BOUND marks that an outside client holds the reader; from then on both Apply and
        // factory reset are refused with toasts.
        assertTrue(AppHost.runUntil(3000, () -> RfidApplication.serviceState == ConnectionState.SERVICE_BOUND.ordinal()));
        a.findViewById(R.id.button3).performClick();
        assertEquals("Operation not allow when client is connected", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.nav_settings).performClick();
        AppHost.run(100);
        a.findViewById(R.id.resetFactoryDefaultButton).performClick();
        AppHost.run(100);
        a.findViewById(R.id.resetbutton).performClick();
        assertEquals(a.getString(R.string.bound_operation_not_allowed), ShadowToast.getTextOfLatestToast());
    }
}
