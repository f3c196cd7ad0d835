/*
 * Checks that a low-battery report from the reader is shown as a toast while another app's
 * inventory runs over IRFIDDeviceInterface, and is posted as notification 2 once that operation
 * has ended. StartApp.start launches the app and attaches the reader. AppHost.bindDevice then
 * gives the client interface, and the Client listener collects the reply lines. The order of steps
 * matters: the first battery report is sent only after StartOperation arrives, and the second only
 * after OperEndSummary.
 */
package com.zebra.rfid.rfidmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.zebra.rfid.api3.IRFIDDeviceInterface;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** With the app open, another app holds the reader over AIDL and runs an inventory. */
@RunWith(RobolectricTestRunner.class)
public class OperationToastTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    @Test public void batteryLowIsAToastWhileAnInventoryRunsAndANotificationAfterAbort() throws Exception {
        // The battery switch is written before the app starts, so the service already reads it as
        // ON when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("Switch", 0).edit().putString("STATE_BATTERY", "ON").commit();
        Activity app = StartApp.start(tmp.getRoot());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        IRFIDDeviceInterface device = AppHost.bindDevice(RuntimeEnvironment.getApplication(), 5000);
        RFIDServiceBoundTest.Client client = new RFIDServiceBoundTest.Client();
        device.addDataListener(client);
        assertTrue(device.connect(device.getAvailableReaders()));
        device.write("inventory\n");
        // Waiting for StartOperation makes sure the inventory is running when the first battery
        // report arrives. The lines collected so far serve as the failure message.
        assertTrue(client.got.toString(), AppHost.runUntil(5000, () -> client.got.contains("Notification:StartOperation")));
        StartApp.reader.sendBattery(15, false, "Battery level low");
        assertTrue(AppHost.runUntil(5000, () -> "Battery level low".equals(ShadowToast.getTextOfLatestToast())));
        // Runs the looper another 300 ms, so that a notification posted late would still be caught
        // by the next assertion.
        AppHost.run(300);
        assertNull(shadowOf(notifications).getNotification(2));
        device.write("abort\n");
        assertTrue(AppHost.runUntil(5000, () -> client.got.stream().anyMatch(l -> l.startsWith("Notification:OperEndSummary"))));
        // Sent after the end summary, when no operation is running, so this report is expected to
        // appear as notification 2 rather than as a toast.
        StartApp.reader.sendBattery(14, false, "Battery level low");
        assertTrue(AppHost.runUntil(5000, () -> shadowOf(notifications).getNotification(2) != null));
    }
}
