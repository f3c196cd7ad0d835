package com.zebra.rfid.rfidmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.zebra.rfid.api3.IRFIDDeviceInterface;

import com.symbol.mxmf.MxFrameworkService;
import com.symbol.mxmf.MxHost;
import com.zebra.rfid.rfidmanager.RfidCsp.RfidCspService;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;
import com.zebra.rfid.standin.ReaderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The Android host's part that Robolectric leaves to the tests: services that the app starts are
 * created and get onStartCommand, in the one instance that binding them (Robolectric's
 * robolectric.bindRealServices) also uses; the main looper runs while a test waits; the reader
 * stand-in listens on a socket of the test's own, where the native serial stand-in finds it.
 */
public final class AppHost {
    /**
     * Static and only ever increased, so every delivered start gets a new id across all tests in
     * the JVM.
     */
    private static int startId;

    private AppHost() {
    }

    /** Installs the MX framework stand-in where the configuration plug-in binds it at its start. */
    public static void installMxFramework() {
        ComponentName mx = new ComponentName("com.symbol.mxmf", "com.symbol.mxmf.MxFrameworkService");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(mx), mx, new MxFrameworkService().binder);
    }

    public static ReaderStandIn attachReader(File dir) throws Exception {
        installMxFramework();
        String socket = new File(dir, "reader.sock").getPath();
        System.setProperty("commserial.socket", socket);
        return ReaderStandIn.start(socket);
    }

    /**
     * Starts the reader stand-in, attaches it and waits until the app's reader setup is done; an
     * earlier test's service manager (a static) is dropped first.
     */
    public static ReaderStandIn readyReader(File dir) throws Exception {
        ReaderStandIn reader = attachReader(dir);
        // These statics survive between tests. Clearing them makes getInstance build against this
        // reader, and stops the wait below from passing on the previous test's state.
        RfidServiceManager.instance = null;
        RfidApplication.operationBound = false;
        RfidServiceManager.getInstance(RuntimeEnvironment.getApplication());
        accessory(1);
        runUntil(15000, () -> RfidApplication.operationBound);
        return reader;
    }

    /**
     * Hands the request to the configuration plug-in through the MX host stand-in, the binder call
     * coming from a uid that the package manager names caller; the result XML.
     */
    public static String mx(String caller, String request) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installMxFramework();
        // The uid is arbitrary. It is mapped to caller so the service sees that package as the
        // binder caller.
        ShadowBinder.setCallingUid(10999);
        shadowOf(app.getPackageManager()).setNameForUid(10999, caller);
        MxHost host = MxHost.submit(app, new ComponentName(app, RfidCspService.class), request);
        runUntil(60000, () -> host.result != null);
        return host.result;
    }

    /** Launches MainActivity, attaches the reader and waits until the app's reader setup is done. */
    public static MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        accessory(1);
        if (!runUntil(10000, () -> RfidApplication.operationBound)) {
            throw new AssertionError("the reader setup did not finish");
        }
        return main;
    }

    /** Tells the service that the accessory (the reader) was attached (1) or detached (0). */
    public static void accessory(int state) {
        Intent intent = new Intent("com.symbol.commserial.accessoryID").putExtra("accessoryState", state);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** Runs the host until the condition holds or the time is up; returns the condition. */
    public static boolean runUntil(long millis, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Runs the main-looper tasks due now, then delivers the service starts they queued. It
            // loops because each step can create more work.
            shadowOf(Looper.getMainLooper()).idle();
            startServices();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                // The condition is evaluated again at the end, so one that turns true at the
                // deadline still counts.
                return condition.getAsBoolean();
            }
            // Lets background threads such as the reader and update threads make progress between
            // passes.
            Thread.sleep(20);
        }
    }

    /**
     * Always uses the full time, since the condition never holds.
     */
    public static void run(long millis) throws Exception {
        runUntil(millis, () -> false);
    }

    /** Binds RFIDService through its AIDL interface, as another app does, within the time given. */
    public static IRFIDDeviceInterface bindDevice(Context context, long millis) throws Exception {
        IRFIDDeviceInterface[] device = new IRFIDDeviceInterface[1];
        // The interface's name is the action, as a client app sends it.
        context.bindService(new Intent(context, RFIDService.class).setAction(IRFIDDeviceInterface.class.getName()), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) { device[0] = IRFIDDeviceInterface.Stub.asInterface(binder); }
            public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        assertTrue(runUntil(millis, () -> device[0] != null));
        return device[0];
    }

    /** The running instance of one of the app's services, or null. */
    public static Service service(Class<? extends Service> type) throws Exception {
        // Reads Robolectric's private service records, so this depends on its internals.
        Object record = records().get(new ComponentName(RuntimeEnvironment.getApplication(), type));
        return record == null ? null : (Service) field(record, "service").get(record);
    }

    private static void startServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            // Starts aimed at other packages are dropped, not delivered.
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                continue;
            }
            Map<ComponentName, Object> records = records();
            Object record = records.get(component);
            if (record == null) {
                // Uses Robolectric's own record type, so a later bind finds this same service
                // instance.
                Constructor<?> c = Class.forName("org.robolectric.shadows.RealBoundServices$ServiceRecord")
                        .getDeclaredConstructor(ComponentName.class);
                c.setAccessible(true);
                record = c.newInstance(component);
                records.put(component, record);
            }
            // Created once per record; further starts reuse the instance and only get
            // onStartCommand, as on a device.
            if (field(record, "service").get(record) == null) {
                Method create = record.getClass().getDeclaredMethod("create");
                create.setAccessible(true);
                create.invoke(record);
            }
            ((Service) field(record, "service").get(record)).onStartCommand(intent, 0, ++startId);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<ComponentName, Object> records() throws Exception {
        Object shadow = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Object real = field(shadow, "realBoundServices").get(shadow);
        return (Map<ComponentName, Object>) field(real, "records").get(real);
    }

    private static Field field(Object owner, String name) throws Exception {
        // Looks only in the object's own class; fields declared in superclasses are not found.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
