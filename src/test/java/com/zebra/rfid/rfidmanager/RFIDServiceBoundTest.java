/*
 * Drives RFIDService through IRFIDDeviceInterface the way another app binds it, with a reader
 * attached by AppHost before each test. setUp binds the service and waits until
 * RfidApplication.attachStatus reads ATTACHED. tearDown unbinds, drains the looper and stops the
 * reader. ShadowBinder.setCallingPid makes each AIDL call appear to come from a chosen process,
 * which is how the tests model one owner and other clients: pid 101 is the owner, and 102 or 103
 * are the others. Client records each data line, and each state change as "state readerName".
 */
package com.zebra.rfid.rfidmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.zebra.rfid.api3.IRFIDDeviceDataCallBack;
import com.zebra.rfid.api3.IRFIDDeviceInterface;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;
import com.zebra.rfid.standin.ReaderStandIn;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowSystemProperties;

/** RFIDService as other apps bind it (its AIDL interface), with the reader stand-in attached. */
@RunWith(RobolectricTestRunner.class)
public class RFIDServiceBoundTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private ReaderStandIn reader;
    private IRFIDDeviceInterface device;
    private String name;
    private final ServiceConnection connection = new ServiceConnection() {
        // The interface field is set only once the looper delivers this connection; the tests use
        // it after setUp's wait.
        public void onServiceConnected(ComponentName c, IBinder b) { device = IRFIDDeviceInterface.Stub.asInterface(b); }
        public void onServiceDisconnected(ComponentName c) { }
    };

    /** Another app's callback: the lines and status changes it gets. */
    static class Client extends IRFIDDeviceDataCallBack.Stub {
        /**
         * A CopyOnWriteArrayList, so the polling lambdas can read the list while callbacks add to
         * it.
         */
        final List<String> got = new CopyOnWriteArrayList<>();
        public void onDataReceived(String data) { got.add(data); }
        /**
         * Stored as the state number, a space and the name, for example "0 RFD2000" followed by
         * the serial on a detach; this is the form the tests search for.
         */
        public void a(int state, String readerName) { got.add(state + " " + readerName); }
    }

    @Before public void setUp() throws Exception {
        ShadowSystemProperties.override("sys.boot_completed", "1"); // booted: getAvailableReaders names the reader
        reader = AppHost.attachReader(tmp.getRoot());
        // The name the service reports is RFD2000 followed by the reader's serial.
        name = "RFD2000" + reader.serial;
        app.bindService(new Intent(IRFIDDeviceInterface.class.getName()).setClass(app, RFIDService.class), connection, Context.BIND_AUTO_CREATE);
        // Being bound is not enough here: each test needs the reader attached before it connects.
        assertTrue(AppHost.runUntil(10000, () -> RfidApplication.attachStatus.equals("ATTACHED")));
    }

    @After public void tearDown() throws Exception {
        app.unbindService(connection);
        // run(0) lets the queued unbind reach the service before the reader stops.
        AppHost.run(0);
        reader.stop();
    }

    @Test public void ownerWritesAndGetsTheReplyLines() throws Exception {
        Client owner = new Client();
        device.addDataListener(owner);
        // A plain local Binder serves as the token whose death the service is asked to watch.
        device.registerProcessDeath(new Binder());
        assertEquals(name, device.getAvailableReaders());
        assertTrue(device.connect(name));
        device.glowLed(true);
        device.triggerLed();
        device.write("getversion\n");
        // The expected reply is a header line, a firmware line, an NGE line and then an empty
        // line. The lists are compared whole, so an extra line or a change in order fails the
        // test.
        List<String> reply = Arrays.asList("Command:getversion,Status:OK,Device:,Version:", ",,RFID_DEVICE," + reader.firmware,
                ",,NGE," + reader.nge, "");
        assertTrue(owner.got.toString(), AppHost.runUntil(5000, () -> owner.got.equals(reply)));
    }

    @Test public void secondClientIsRefusedUntilTheOwnerDisconnects() throws Exception {
        // Pid 101 connects first and becomes the owner, so a connect from 102 is refused while 101
        // holds the reader.
        ShadowBinder.setCallingPid(101);
        assertTrue(device.connect(name));
        ShadowBinder.setCallingPid(102);
        assertFalse(device.connect(name));
        ShadowBinder.setCallingPid(101);
        device.disconnect();
        // The owner's disconnect is expected to end with "abort" as the last line the reader got.
        // Only after that may 102 connect.
        assertTrue(AppHost.runUntil(2000, () -> reader.received.get(reader.received.size() - 1).equals("abort")));
        ShadowBinder.setCallingPid(102);
        assertTrue(device.connect(name));
    }

    @Test public void otherClientsGetDetachAndAttach() throws Exception {
        Client owner = new Client(), other = new Client();
        ShadowBinder.setCallingPid(102);
        device.addDataListener(other);
        ShadowBinder.setCallingPid(101);
        device.addDataListener(owner);
        // accessory(0) detaches the reader. Clients other than the owner should get state 0 with
        // the reader's name.
        AppHost.accessory(0);
        assertTrue(other.got.toString(), AppHost.runUntil(5000, () -> other.got.contains("0 " + name)));
        assertTrue(device.connect(name)); // opens the port again: the reader attaches
        assertTrue(other.got.toString(), AppHost.runUntil(10000, () -> other.got.contains("1 " + name)));
        // Only non-owner clients are expected to receive the attach state change.
        assertFalse(owner.got.contains("1 " + name));
    }

    @Test public void clientWhoseProcessDiesOrThatUnbindsIsReleased() throws Exception {
        Binder token = new Binder();
        ShadowBinder.setCallingPid(101);
        device.addDataListener(new Client());
        device.registerProcessDeath(token);
        assertTrue(device.connect(name));
        // Calls the death recipient directly, as the system would when process 101 dies. The
        // service must then drop 101's callback and unlink itself from the token.
        shadowOf(token).getDeathRecipients().get(0).binderDied();
        assertNull(RfidConnectionManager.getInstance().getOwnerCallback(101));
        assertTrue(shadowOf(token).getDeathRecipients().isEmpty());
        ShadowBinder.setCallingPid(102);
        device.addDataListener(new Client());
        assertTrue(device.connect(name));
        ShadowBinder.reset(); // the unbind reaches the service on its main thread, not in a call of 102
        app.unbindService(connection);
        AppHost.run(0);
        // After the unbind no owner remains: the owner pid reads -1 and 102's callback is gone.
        assertEquals(-1, RfidConnectionManager.getInstance().getOwnerPid());
        assertNull(RfidConnectionManager.getInstance().getOwnerCallback(102));
    }

    @Test public void clientMayRegisterWhileTheDetachIsFannedOut() throws Exception {
        Client other = new Client(), late = new Client();
        ShadowBinder.setCallingPid(101);
        // On the detach state change, this owner callback registers another listener under pid 103
        // from inside the fan-out. The test passes if the other client still receives its detach.
        device.addDataListener(new Client() {
            @Override public void a(int state, String readerName) {
                ShadowBinder.setCallingPid(103);
                try { device.addDataListener(late); } catch (RemoteException e) { throw new AssertionError(e); }
            }
        });
        ShadowBinder.setCallingPid(102);
        device.addDataListener(other);
        AppHost.accessory(0);
        assertTrue(other.got.toString(), AppHost.runUntil(5000, () -> other.got.contains("0 " + name)));
    }

    @Test public void batteryNotificationIsPostedWithItsSwitchOn() throws Exception {
        app.getSharedPreferences("Switch", 0).edit().putString("STATE_BATTERY", "ON").commit();
        RFIDService.startRfidService(app, null, null); // the service reads the switches again
        AppHost.run(0);
        reader.sendBattery(15, false, "Battery level low");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Polled because the notification is posted asynchronously after the battery line arrives.
        assertTrue(AppHost.runUntil(5000, () -> shadowOf(manager).getNotification(2) != null));
        // The level of the latest battery event is kept in RfidApplication.batteryEvent.
        assertEquals(15, RfidApplication.batteryEvent.level);
    }
}
