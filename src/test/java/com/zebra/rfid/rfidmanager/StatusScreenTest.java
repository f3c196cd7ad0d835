/*
 * Drives the status screen through one session with ReaderStandIn. Battery reports show up as a
 * percentage. A bound client changes the service label and blanks the percentage. After the client
 * disconnects, the app sends reset to the reader and shows the last level again. A charging report
 * at 15 then brings the charging label, the low-battery warning and notification 2.
 */
package com.zebra.rfid.rfidmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.zebra.rfid.api3.IRFIDDeviceInterface;
import com.zebra.rfid.standin.ReaderStandIn;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatusScreenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private IRFIDDeviceInterface client;

    @Test public void followsAClientHoldingTheServiceAndWarnsOfLowBattery() throws Exception {
        // Set with commit before StartApp.start, so the preference already holds ON when the app
        // launches.
        RuntimeEnvironment.getApplication().getSharedPreferences("Switch", 0).edit().putString("STATE_BATTERY", "ON").commit();
        Activity app = StartApp.start(tmp.getRoot());
        ReaderStandIn reader = StartApp.reader;
        // Two reports in a row show that each one replaces the label, not only the first.
        for (int level : new int[] {57, 44}) {
            reader.sendBattery(level, false, "User Request");
            assertTrue(AppHost.runUntil(5000, () -> StartApp.text(app, R.id.percentbattery).equals(level + "%")));
        }
        client = AppHost.bindDevice(app, 10000);
        // The connect name is the fixed prefix plus the reader's serial, and connect must return
        // true for the test to go on.
        assertTrue(client.connect("RFD2000" + reader.serial));
        assertTrue(AppHost.runUntil(10000, () -> StartApp.text(app, R.id.textservice).equals("Service bound")));
        assertEquals("Region Not Available ", StartApp.text(app, R.id.countryname));
        reader.sendBattery(15, false, "User Request");
        AppHost.run(500);
        // While the client holds the service, the report of 15 is not shown: 500 ms after it, the
        // label is still empty.
        assertEquals("", StartApp.text(app, R.id.percentbattery));
        // Counts the commands the reader has received so far, so the check below looks only at
        // those sent after the disconnect.
        int sent = reader.received.size();
        client.disconnect();
        assertTrue(AppHost.runUntil(10000, () -> StartApp.text(app, R.id.textservice).equals("Service unbound")));
        // no operation runs: the app refreshes the reader at once, its battery level too
        assertTrue(AppHost.runUntil(5000, () -> reader.received.subList(sent, reader.received.size()).contains("reset")
                && StartApp.text(app, R.id.percentbattery).equals("15%")));
        // The same level with charging true; the assertions that follow check the charging label,
        // the kept 15%, the warning text and notification 2.
        reader.sendBattery(15, true, "User Request");
        assertTrue(AppHost.runUntil(10000, () -> StartApp.text(app, R.id.textView37).equals("Charging")));
        assertEquals("15%", StartApp.text(app, R.id.percentbattery));
        assertEquals("Warning : Battery level low", StartApp.text(app, R.id.textView27));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's shadow returns null for an id with no posted notification, so this fails
        // if notification 2 was never posted.
        assertNotNull(shadowOf(nm).getNotification(2));
    }
}
