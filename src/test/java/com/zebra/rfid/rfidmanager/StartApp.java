package com.zebra.rfid.rfidmanager;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zebra.rfid.standin.ReaderStandIn;

import java.io.File;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Starts the app as the host does (the manifest's launcher activity, with the reader stand-in and
 * the native serial stand-in), attaches the reader and prints what the status screen shows.
 * Run: mvn -B -o -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The order of these views is the order of the lines screen() returns, and the expected text
     * in the test follows it.
     */
    static final int[] STATUS = {R.id.textstatus, R.id.textservice, R.id.countryname, R.id.percentbattery,
            R.id.textView37, R.id.textView27};

    static ReaderStandIn reader;

    /**
     * Launches the launcher activity with no reader on the port, then attaches the reader stand-in
     * and waits until the status screen shows its battery.
     */
    static Activity start(File dir) throws Exception {
        // Set before the launch, so the app starts as on a device that has finished booting.
        ShadowSystemProperties.override("sys.boot_completed", "1");
        AppHost.installMxFramework();
        // The serial socket lives in the test's own folder, which is also the folder attachReader
        // is given below.
        System.setProperty("commserial.socket", new File(dir, "reader.sock").getPath());
        // The activity comes from the manifest's launcher entry, not a named class, so the test
        // starts what the device would start.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity app = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Seeing "Reader detached" first shows the app came up with nothing on the port.
        assertTrue(AppHost.runUntil(10000, () -> text(app, R.id.textstatus).equals("Reader detached")));
        AppHost.run(1000); // the service's start probes the empty port in the background
        System.out.print(screen(app));
        reader = AppHost.attachReader(dir);
        AppHost.accessory(1);
        // On timeout, the failure message lists the commands the reader received.
        assertTrue(reader.received.toString(), AppHost.runUntil(20000,
                () -> text(app, R.id.percentbattery).equals(reader.batteryLevel + "%")));
        AppHost.run(1000); // the status screen may have asked for a second setup
        return app;
    }

    /**
     * The view must be a TextView in the activity's current layout.
     */
    public static String text(Activity app, int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    /** Sends the line from the debug screen and waits until it shows the expected reply. */
    public static void debugLine(Activity app, String line, String reply) throws Exception {
        EditText input = app.findViewById(R.id.editText);
        input.setText(line);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(AppHost.runUntil(10000, () -> text(app, R.id.textView).contains(reply)));
    }

    static String screen(Activity app) {
        StringBuilder s = new StringBuilder();
        for (int id : STATUS) s.append(text(app, id)).append('\n');
        return s.toString();
    }

    @Test public void startsAndShowsTheAttachedReader() throws Exception {
        Activity app = start(tmp.getRoot());
        System.out.print(screen(app));
        assertEquals("Reader attached\nService unbound\nUSA\n80%\nDischarging\nWarning : None\n", screen(app));
        assertTrue(reader.received.toString(), String.join(",", reader.received).contains("connect,reset,"
                + "protocolconfig .echooff,getversion,setregulatory .noexec,keepalive,getallsupportedregions,"
                + "getdeviceinfo .battery"));
        AppHost.accessory(0);
        assertTrue(AppHost.runUntil(10000, () -> text(app, R.id.textstatus).equals("Reader detached")));
        System.out.print(screen(app));
    }
}
