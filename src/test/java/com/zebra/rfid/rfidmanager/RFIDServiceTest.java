/*
 * Exercises RfidServiceManager, the in-app object that binds RFIDService and reports status
 * changes, with a reader attached before each test. setUp clears the singleton so that each test
 * gets a new manager, then records every status as the status number, a space and the data. One
 * test expects accessory broadcasts to produce READER_ATTACHED and READER_DETACHED with the
 * reader's name. The other calls methods before the binding completes and passes as long as none
 * of them throws.
 */
package com.zebra.rfid.rfidmanager;

import static org.junit.Assert.*;

import com.zebra.rfid.api3.ConnectionState;
import com.zebra.rfid.standin.ReaderStandIn;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RFIDServiceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Entries look like the ConnectionState ordinal, a space and RFD2000 followed by the serial;
     * this is the same form the assertions build.
     */
    private final List<String> statuses = new CopyOnWriteArrayList<>();
    private ReaderStandIn reader;

    @Before public void setUp() throws Exception {
        reader = AppHost.attachReader(tmp.getRoot());
        // Cleared so that getInstance builds and binds a new manager for this test, instead of
        // returning the one from the previous test.
        RfidServiceManager.instance = null; // each test binds the service anew
        RfidServiceManager.getInstance(RuntimeEnvironment.getApplication()).setStatusListener(new StatusListener() {
            public void onStatusChanged(int status, String data) { statuses.add(status + " " + data); }
            public void onDataReceived(String data) { }
        });
    }

    @Test public void accessoryBroadcastAttachesAndDetachesTheReader() throws Exception {
        AppHost.accessory(1);
        String attached = ConnectionState.READER_ATTACHED.ordinal() + " RFD2000" + reader.serial;
        assertTrue(statuses.toString(), AppHost.runUntil(10000, () -> statuses.contains(attached)));
        AppHost.accessory(0);
        assertTrue(AppHost.runUntil(5000, () -> statuses.contains(ConnectionState.READER_DETACHED.ordinal() + " " + "RFD2000"
                + reader.serial)));
    }

    @Test public void optionRawBytesAndShutdownBeforeTheServiceConnectsAreNoCrash() throws Exception {
        RfidServiceManager manager = RfidServiceManager.instance; // its service connection is not complete yet
        // No looper is run between setUp and these calls, so the binding is still pending when
        // they happen.
        manager.setOption(9600, false);
        manager.sendRaw(new byte[] {2});
        manager.shutdown();
    }
}
