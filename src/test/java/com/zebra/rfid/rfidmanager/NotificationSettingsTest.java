/*
 * Drives the settings screen's switches and checks what they store in SharedPreferences. It also
 * checks that the battery notification is posted only once the battery switch is on and the
 * service has been started again. Turning the master switch back on raises a dialog that must be
 * confirmed before the battery switch becomes enabled and STATE_NOTIFICATION_CONTROL is stored as
 * ON.
 */
package com.zebra.rfid.rfidmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Switch;

import com.zebra.rfid.rfidmanager.appstate.RfidApplication;
import com.zebra.rfid.standin.ReaderStandIn;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void switchesAreStoredReadBackAndGateTheBatteryNotification() throws Exception {
        ReaderStandIn reader = AppHost.attachReader(tmp.getRoot());
        MainActivity a = AppHost.startMain();
        a.findViewById(R.id.nav_settings).performClick();
        AppHost.run(100);
        Switch master = a.findViewById(R.id.setting_switch), battery = a.findViewById(R.id.enablebattery_switch);
        SharedPreferences prefs = a.getSharedPreferences("Switch", Context.MODE_PRIVATE);
        master.setChecked(false);
        master.setChecked(true);
        assertFalse(battery.isEnabled());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        assertTrue(battery.isEnabled());
        assertEquals("ON", prefs.getString("STATE_NOTIFICATION_CONTROL", null));

        NotificationManager notifications = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        reader.sendBattery(15, false, "Battery level low");
        // The event counts as arrived once RfidApplication holds level 15; the extra 300 ms lets
        // any notification be posted before the check that id 2 is absent.
        assertTrue(AppHost.runUntil(3000, () -> RfidApplication.batteryEvent.level == 15));
        AppHost.run(300);
        assertNull(shadowOf(notifications).getNotification(2));

        battery.setChecked(true);
        ((Switch) a.findViewById(R.id.autoUpdate_switch)).setChecked(true);
        // The battery switch writes to the "Switch" preferences, while auto update writes to the
        // default preferences.
        assertEquals("ON", prefs.getString("STATE_BATTERY", null));
        assertEquals("ON", PreferenceManager.getDefaultSharedPreferences(a).getString("STATE_FIRMWAREUPDATE", null));
        // After the service start the test waits for notificationControlEnabled; only then does
        // the next event, at level 14, post notification 2.
        RFIDService.startRfidService(a, null, null);
        assertTrue(AppHost.runUntil(3000, () -> RfidApplication.notificationControlEnabled));
        reader.sendBattery(14, false, "Battery level low");
        assertTrue(AppHost.runUntil(3000, () -> shadowOf(notifications).getNotification(2) != null));
    }
}
