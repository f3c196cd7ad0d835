package com.zebra.rfid.rfidmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OperationToastTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void batteryLowIsAToastWhileAnInventoryRunsAndANotificationAfterAbort() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Switch", 0).edit().putString("STATE_BATTERY", "ON").commit();
        Activity app = StartApp.start(tmp.getRoot());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.findViewById(R.id.nav_debug).performClick();
        assertTrue(AppHost.runUntil(10000, () -> app.findViewById(R.id.editText) != null));
        StartApp.debugLine(app, "inventory", "Notification:StartOperation");
        StartApp.reader.sendBattery(15, false, "Battery level low");
        assertTrue(AppHost.runUntil(5000, () -> "Battery level low".equals(ShadowToast.getTextOfLatestToast())));
        AppHost.run(300);
        assertNull(shadowOf(notifications).getNotification(2));
        StartApp.debugLine(app, "abort", "Notification:OperEndSummary");
        StartApp.reader.sendBattery(14, false, "Battery level low");
        assertTrue(AppHost.runUntil(5000, () -> shadowOf(notifications).getNotification(2) != null));
    }
}
