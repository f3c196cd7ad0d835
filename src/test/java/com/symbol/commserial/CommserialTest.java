/*
 * Tests the native port class commserial, and the SerialConnection built on it, against a
 * ReaderStandIn listening on a socket inside the test's temporary folder. setUp writes that socket
 * path into the commserial.socket system property before the reader starts and the port opens, so
 * both use the same path. openDefaultPort returns 1 on success and -1 when no reader listens.
 * tearDown stops the reader and closes the port, and ignores the IOException raised when a test
 * already closed it. The tests cover line replies, detach detection, closing during a blocked
 * read, update-mode byte queuing and wakeUp giving up.
 */
package com.symbol.commserial;

import static org.junit.Assert.*;

import com.zebra.rfid.rfidmanager.appstate.RfidApplication;
import com.zebra.rfid.rfidmanager.serial.SerialConnection;
import com.zebra.rfid.standin.ReaderStandIn;
import java.io.*;
import java.lang.reflect.Field;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Default configuration only: the JNI library binds to one sandbox class loader per JVM.
@RunWith(RobolectricTestRunner.class)
public class CommserialTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JUnit makes a new instance for each test, so each test opens its own port object.
     */
    private final commserial port = new commserial();
    private ReaderStandIn reader;

    @Before public void setUp() throws IOException {
        System.setProperty("commserial.socket", tmp.getRoot() + "/r.sock");
        reader = ReaderStandIn.start(System.getProperty("commserial.socket"));
        assertEquals(1, port.openDefaultPort());
    }

    @After public void tearDown() throws Exception {
        reader.stop();
        try { port.closePort(); } catch (IOException alreadyClosed) { }
    }

    @Test public void talksToReaderUntilItIsDetached() throws Exception {
        // Reads and writes go straight through the port's file descriptor with no SerialConnection
        // in between; the reply is a header line and then a data line ending in the reader's
        // firmware.
        FileDescriptor fd = port.getFileDescriptor();
        new FileOutputStream(fd).write("getversion\n".getBytes());
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fd)));
        assertEquals("Command:getversion,Status:OK,Device:,Version:", in.readLine());
        assertEquals(",,RFID_DEVICE," + reader.firmware, in.readLine());
        assertTrue(port.isConnected());
        // Stopping the reader is enough to turn isConnected false while the port itself is still
        // open.
        reader.stop();
        assertFalse(port.isConnected());
    }

    @Test public void closeWakesBlockedReader() throws Exception {
        InputStream in = new FileInputStream(port.getFileDescriptor());
        // The reader sends nothing unasked, so this thread blocks in read; the sleep gives it time
        // to get there before closePort runs.
        Thread t = new Thread(() -> { try { in.read(); } catch (IOException e) { } });
        t.start();
        Thread.sleep(100);
        assertEquals(1, port.closePort());
        // The thread must be gone within two seconds, which shows that closing woke the blocked
        // read instead of leaving it waiting.
        t.join(2000);
        assertFalse(t.isAlive());
    }

    @Test public void openFailsWithoutReader() throws Exception {
        // With the reader gone and the port closed, a fresh open must fail with -1.
        reader.stop();
        port.closePort();
        assertEquals(-1, port.openDefaultPort());
    }

    @Test public void serialConnectionClosesWhileReadingAndOpensNothingWithoutReader() throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        SerialConnection link = new SerialConnection();
        link.open(lines);
        // writeString returns true while the link is open, and false once it is closed or when
        // opening found no reader.
        assertTrue(link.writeString("getversion\n"));
        assertEquals("Command:getversion,Status:OK,Device:,Version:", lines.poll(2, TimeUnit.SECONDS));
        // Closing on its own thread makes a hang show up as a live thread after the join, instead
        // of a stuck test.
        Thread closing = new Thread(link::close); // while its read thread waits on the port
        closing.start();
        closing.join(2000);
        assertFalse(closing.isAlive());
        assertFalse(link.writeString("abort\n"));
        reader.stop();
        // Opening again with no reader listening leaves the link unconnected rather than throwing.
        link.open(lines);
        assertFalse(link.isReaderConnected());
        assertFalse(link.writeString("abort\n"));
    }

    @Test public void updateModeQueuesTheReadersBytesAsTheyCame() throws Exception {
        BlockingQueue<String> chunks = new LinkedBlockingQueue<>();
        SerialConnection link = new SerialConnection();
        // updateRequested is a static flag; the finally block resets it so that later tests in the
        // same JVM see the normal line mode.
        RfidApplication.updateRequested = true;
        try {
            link.open(chunks);
            link.writeString("updatefirmware\n");
            // a record of kind 0x85 (with its checksum): the reader answers with the kind in it
            link.writeBytes(new byte[] {2, 9, 0, 8, 0, 0, 0, 0, (byte) 0x85, 0, (byte) 0xFF, 0x6A});
            StringBuilder hex = new StringBuilder();
            // Chunks are joined until none arrives for two seconds; in update mode they are
            // upper-case hex strings, and only the tail is checked, so earlier replies such as the
            // one to updatefirmware do not matter.
            for (String chunk; (chunk = chunks.poll(2, TimeUnit.SECONDS)) != null; ) hex.append(chunk);
            assertTrue(hex.toString(), hex.toString().endsWith("02070006850000000D0A"));
        } finally {
            RfidApplication.updateRequested = false;
            link.close();
        }
    }

    @Test public void wakeUpGivesUpOnADriverThatStaysAsleep() throws Exception {
        SerialConnection link = new SerialConnection();
        // The private serialComm field is replaced by reflection with a commserial whose
        // isDriverWakeUp always returns false.
        Field driver = SerialConnection.class.getDeclaredField("serialComm");
        driver.setAccessible(true);
        driver.set(link, new commserial() {
            @Override public boolean isDriverWakeUp() { return false; }
        });
        Thread waking = new Thread(link::wakeUp);
        // As a daemon thread it cannot keep the JVM alive if wakeUp never returns; the assertion
        // requires it to end within two seconds.
        waking.setDaemon(true);
        waking.start();
        waking.join(2000);
        assertFalse(waking.isAlive());
    }
}
