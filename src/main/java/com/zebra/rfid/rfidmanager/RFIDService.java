/*
 * Runs an Android foreground service that owns the serial link to an attached RFID reader and
 * shares it among client apps. Commands from the owning remote client (through the AIDL stub) or
 * from an in-process caller (through LocalBinder and the package-private methods) go into
 * outputQueue, where DataWriteThread wakes the reader when needed and writes them. Lines read from
 * the port arrive in inputQueue, where DataReadThread forwards them to the owner's callback or the
 * StatusListener and parses notifications, reader information and keepalive replies. One client
 * owns the reader at a time, tracked by RfidConnectionManager's owner pid and a connection state
 * of 1 for free and 2 for taken. Attach status lives in RfidApplication.attachStatus as DETACHED,
 * ATTACHED_NOT_CONNECTED or ATTACHED and is moved by accessory broadcasts, keepalive probes and
 * detach notices, with several steps running on AsyncTask threads that poll flags such as
 * responseReceived and abortReceived, which the read thread sets.
 */
package com.zebra.rfid.rfidmanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zebra.command.AbortCommand;
import com.zebra.command.BatteryEvent;
import com.zebra.command.CommandCodec;
import com.zebra.command.Connect;
import com.zebra.command.GetCapabilities;
import com.zebra.command.GetVersion;
import com.zebra.command.KeepAlive;
import com.zebra.command.PowerOff;
import com.zebra.command.ProtocolConfig;
import com.zebra.command.TemperatureEvent;
import com.zebra.rfid.api3.ConnectionState;
import com.zebra.rfid.api3.IRFIDDeviceDataCallBack;
import com.zebra.rfid.api3.IRFIDDeviceInterface;
import com.zebra.rfid.rfidmanager.RfidCsp.RfidCspService;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;
import com.zebra.rfid.rfidmanager.firmwareupdate.FirmwareUpdateService;
import com.zebra.rfid.rfidmanager.link.ReaderLink;
import com.zebra.rfid.rfidmanager.serial.SerialConnection;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 *  RFIDService is the main service class for the RFID Service App.
 *  The RFIDService exchanges command strings with the reader over a serial link.
 *  The IRFIDDeviceInterface is implemented to act as an interface to this app.
 *  deviceReceiver receives screen, power, shutdown, accessory and trigger button broadcasts.
 *  DataReadThread thread to receive input from serial port.
 *  DataWriteThread thread to send output over serial port.
 *  ProcessDeathRecipient to monitor death of app using RFIDService
 */

public class RFIDService extends Service {
    /**
     * Returned by onBind for the RFIDService action so in-process callers get the service object
     * itself.
     */
    private final IBinder localBinder = new LocalBinder();
    /**
     * Gate for the local firmware-update broadcast: startFirmwareUpdateService sets it and the
     * local receiver clears it after starting the update service once, so repeated broadcasts are
     * ignored until the next request.
     */
    private static boolean sendLocalBroadcast = true;

    /**
     * Last field of the most recent RFID_DEVICE line; isFirmwareUpdateRequired compares it with
     * the cached version and skips the comparison while it is still null.
     */
    private static String installedFirmwareVersion;
    private static boolean firmwareVersionReceived;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set to the service in onCreate and null before that; static so the local broadcast manager
     * and the preference reads can use it.
     */
    public static Context appContext;
    private static boolean firmwareChecked;
    private String bootCompleted;
    ToneGenerator toneGenerator;

    // ProcessDeathRecipient
    public class ProcessDeathRecipient implements IBinder.DeathRecipient {

        /**
         * Each instance ties one client pid to that client's binder, so the service can release
         * the client's ownership and callback when its process dies.
         */
        private IBinder m_ClientBinder;
        private int m_nClientPID;

        public ProcessDeathRecipient(int clientPID, IBinder clientBinder) {
            m_nClientPID = clientPID;
            m_ClientBinder = clientBinder;
        }

        /**
         * Runs the same cleanup as an explicit unbind, which also removes this recipient from
         * deathRecipients and unlinks it.
         */
        private void handleProcessDeath() {
            // release our binder
            handleServiceUnbound(m_nClientPID);
        }

        public void unlinkDeathRecipient() {
            // release our binder

            if (null != m_ClientBinder) {
                // Uses the same flags value, 0, that linkToDeath was given in
                // registerProcessDeath.
                m_ClientBinder.unlinkToDeath(this, 0);
            }
            if (android.os.Debug.isDebuggerConnected()|| RfidApplication.debugLoggerEnabled)
                Log.d("RFIDSERVICE", "RFIDDeathRecipient clear " + m_nClientPID);

            // Dropping the binder turns a second unlink call into a no-op.
            m_ClientBinder = null;
        }

        /**
         * Called on a binder thread when the client process dies; if the dead client owned the
         * reader, the cleanup blocks briefly in abortOperation.
         */
        @Override
        public void binderDied() {
            Log.d("RFIDSERVICE", "client process died " + m_nClientPID);
            // binder died, now remove clientPID from callback list
            handleProcessDeath();
        }
    };

    // Our ProcessDeathRecipient to monitor death of clients binder
    private Map<Integer, ProcessDeathRecipient> deathRecipients = new ConcurrentHashMap<>();

    /**
     * Created once by openSerialPort and reused; opened and closed by openPortDummy and
     * closePortDummy, with portOpen tracking which of the two ran last.
     */
    private ReaderLink serialPort;
    /**
     * Lines read from the port; the connection fills it once opened with it, and DataReadThread
     * and drainInputQueue take from it. openSerialPort replaces it with a new queue on each full
     * open.
     */
    private BlockingQueue<String> inputQueue;
    /**
     * Commands waiting for DataWriteThread; the queue is unbounded, so put in enqueueCommand never
     * waits for space.
     */
    private BlockingQueue<String> outputQueue;
    private DataReadThread readThread;
    private DataWriteThread writeThread;

    // callback of the client that owns the connection
    IRFIDDeviceDataCallBack dataCallback = null;

    // handler on the main thread, used to show toasts
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Its stopTaskTimer is called when the accessory is detached.
     */
    private TaskTimer taskTimer = null;
    /**
     * True between localConnect and localDisconnect; while set, unforced openPortDummy and
     * closePortDummy calls do nothing, so screen broadcasts leave the port as it is.
     */
    private boolean starting = false;
    private long lastKeepAliveTime = 0;
    /**
     * Guards all queued writes: enqueueCommand drops commands and DataWriteThread discards taken
     * commands while it is false.
     */
    private boolean portOpen = false;

    /**
     * Default name, restored on detach; dispatchReaderMessage appends a field from the reader
     * information reply, and probeReader treats any other value as a reader that has already
     * reported itself.
     */
    private String readerName = "RFD2000";
    /**
     * Gates forwarding in DataReadThread: lines reach the owner callback or listener only while it
     * is set. requestReaderInformation clears it, and the SERIAL_NUMBER reply or the end of
     * notifyConnection's wait sets it again.
     */
    private boolean readerInfoReceived = false;
    /**
     * Set by DataReadThread on every line; probeReader and probeForResponse clear and poll it, and
     * startFirmwareUpdateService only broadcasts while it is true.
     */
    private boolean responseReceived = false;
    /**
     * Non-null only while a trigger press is being timed by startTriggerTimer.
     */
    private Timer triggerTimer = null;
    private Timer commandTimer = new Timer();
    /**
     * Set when the reader echoes Command:abort; abortOperation clears it, sends the abort and
     * polls it.
     */
    private boolean abortReceived = false;
    /**
     * Set when a listener was told of an attach; notifyPendingAttach then sends the deferred
     * READER_ATTACHED to registered clients.
     */
    private boolean readerAttachedPending = false;

    private int temperatureThreshold = 29;
    private int keepAliveTimeoutSeconds = 300;
    private long connectionTimeoutMs = 2120000;
    /**
     * Set when a probeReader task finishes and cleared by closePortDummy; localConnect reprobes a
     * not-connected reader only after a probe has completed.
     */
    private boolean probeDone = false;

    /**
     * In-process status listener, set by setListener and cleared by localDisconnect; most paths
     * check it for null before calling it.
     */
    private StatusListener listener;
    private BroadcastReceiver localBroadcastReceiver;

    /**
     * startRfidService: Call this to from other apps to start Rfid Service.
     *
     * @param caller Calling context
     * @param callingActivityName Name of app starting RFIDService
     * @param version Client apps version
     */
    public static void startRfidService(Context caller, String callingActivityName, String version) {
        Context context = caller;
        // Explicit intent to this class; on API 26 and later onCreate must then call
        // startForeground, which it does.
        Intent intent = new Intent(context, RFIDService.class);
        // An IllegalStateException, such as the platform's refusal of a background start, is only
        // logged, so the caller is not told that the service did not start.
        try {
            // start the service using startForegroundService on API 26
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(intent);
            else
                context.startService(intent);
            Log.d("RFIDSERVICE", "startRFIDService : from helper");
        } catch ( IllegalStateException ex) {
            Log.d("RFIDSERVICE", "startRFIDService : from helper : IllegalStateException");
        }
    }


    /**
     * Handed to clients binding with this class's name as action; they call setListener,
     * localConnect and the other package methods on the returned instance.
     */
    public class LocalBinder extends Binder {
        public RFIDService getService() {
            // Return this instance of RFIDService so clients can call public methods
            return RFIDService.this;
        }
    }


    // AIDL interface for receiving  RFIDService commands from clients.
    private IRFIDDeviceInterface.Stub deviceInterface = new IRFIDDeviceInterface.Stub() {

        // GetAvailableReaders - return reader name
        @Override
        public String getAvailableReaders() throws RemoteException {
            // Returns the reader name only when the reader is ATTACHED and
            // RfidApplication.firmwareUpdating is set, which onCreate does once boot has
            // completed; otherwise null.
            Log.d("RFIDSERVICE", "GetAvailableReaders");
            String readerString = null;
            if ((RfidApplication.attachStatus.equalsIgnoreCase("ATTACHED")) &&
                RfidApplication.firmwareUpdating){
                RfidConnectionManager.getInstance().setReaderName(readerName);
                readerString = readerName;
            }

            // A reader that is attached but not answering is force-opened and probed in the
            // background; this call still returns null, and a later call can see ATTACHED.
            if (RfidApplication.attachStatus.equalsIgnoreCase("ATTACHED_NOT_CONNECTED")){
                openPortDummy(true);
            }

            Log.d("RFIDSERVICE", "ReaderName = " + readerString + Binder.getCallingPid());
            return readerString;
        }

        // register caller's binder to attach process death notification
        @Override
        public void registerProcessDeath(IBinder binder) throws RemoteException {

            // This is our ProcessDeathRecipient to unregister,
            // if any client disconnects on exception from our service.
            ProcessDeathRecipient recipient = new ProcessDeathRecipient(
                    Binder.getCallingPid(), binder);
            // Keyed by calling pid, so a later registration from the same process replaces the map
            // entry.
            deathRecipients.put(Binder.getCallingPid(), recipient);
            Log.d("RFIDSERVICE", "registerProcessDeath " + deathRecipients.size() + " binder " + binder);
            // If the binder is already dead, linkToDeath throws and the recipient stays in the map
            // until that pid is unbound.
            try {
                // This ProcessDeathRecipient is associated with callers
                // binder, which is automatically invoked when client dies.
                binder.linkToDeath(recipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Register callback for receiving messages from RFID reader
        @Override
        public void addDataListener(IRFIDDeviceDataCallBack callback) throws RemoteException {
            Log.d("RFIDSERVICE", "Version1.0.8.5");
            Log.d("RFIDSERVICE", "addDataListener");
            // Every caller's callback is stored; dataCallback is then refreshed from whatever
            // callback RfidConnectionManager holds for the current owner pid.
            RfidConnectionManager.getInstance().addCallback(Binder.getCallingPid(), callback);
            dataCallback = RfidConnectionManager.getInstance().getOwnerCallback(RfidConnectionManager.getInstance().getOwnerPid());

        }

        // glowLED
        @Override
        public void glowLed(boolean t) throws RemoteException {
            // Passes the flag straight to LedController without an ownership check, so any bound
            // client can change the LED.
            LedController.getInstance().setEnabled(t);
        }

        // triggerLED
        @Override
        public void triggerLed() throws RemoteException {
            LedController.getInstance().triggerLedsAsync();
        }

        /**
         * disconnect - Disconnect pid from RFIDService.
         * Releases ownership and aborts the running operation.
         * @throws RemoteException
         */
        @Override
        public void disconnect() throws RemoteException {
            // Only the owner's call has any effect; calls from other pids are logged and ignored.
            Log.d("RFIDSERVICE", "Disconnect " + Binder.getCallingPid());

            // if caller is owner
            if (Binder.getCallingPid() == RfidConnectionManager.getInstance().getOwnerPid()) {
                // Reset Connection and unlock additional clients
                RfidConnectionManager.getInstance().setConnectionState(1);
                // Pid -1 marks no owner, which openPortDummy and closePortDummy test before acting
                // without force.
                RfidConnectionManager.getInstance().setOwnerPid(-1);
                dataCallback = null;
                RfidApplication.serviceState = ConnectionState.SERVICE_UNBOUND.ordinal();
                // Runs on the caller's binder thread and can block it for about 180 ms while
                // waiting for the abort echo.
                abortOperation();
                if (listener!= null)
                    listener.onStatusChanged(ConnectionState.SERVICE_UNBOUND.ordinal() , readerName);
            }

        }

        /**
         * unbind - unbind and clear listener from RFIDService for calling app
         */
        @Override
        public void unbind() throws RemoteException {
            // Unlike disconnect, this also removes the caller's callback and death recipient
            // whether or not it owned the reader.
            RFIDService.this.handleServiceUnbound(Binder.getCallingPid());
        }

        /**
         * Connect client with PID to RFIDService, Start serial port and threads reading and writing on serial port.
         * Only one client pid allowed at a time.
         * @return true if this pid was successfully allowed to connect.
         * @throws RemoteException
         */
        @Override
        public synchronized boolean connect(String readerName) throws RemoteException {
            // Refused while a firmware update notification is showing; write is blocked by the
            // same flag.
            if(RfidApplication.getNotificationShown())
                return false;

            // if connectable, enable connection and set callback
            Log.d("RFIDSERVICE", "Connect " + Binder.getCallingPid() + " " + RfidConnectionManager.getInstance().getOwnerPid());
            // The first connect, or one made while the threads were never created, builds the
            // queues and threads; otherwise a closed port is reopened without force, so it only
            // opens when no owner is set, no update is requested and no local session is starting.
            if ( (inputQueue == null) || (readThread == null)) {
                openSerialPort();
            } else if ( !portOpen ) {
                openPortDummy( false );
            }

            // State 1 means free: the first caller takes ownership and moves the state to 2 so
            // other pids are refused.
            if (RfidConnectionManager.getInstance().getConnectionState() == 1) {
                // lock for connect
                RfidConnectionManager.getInstance().setConnectionState(2);
                // set owner pid
                RfidConnectionManager.getInstance().setOwnerPid(Binder.getCallingPid());
                // Picks up a callback added before connect; if the owner adds one later,
                // addDataListener sets it.
                dataCallback = RfidConnectionManager.getInstance().getOwnerCallback(RfidConnectionManager.getInstance().getOwnerPid());

                // inform listener
                if (listener!=null)
                    listener.onStatusChanged(ConnectionState.SERVICE_BOUND.ordinal(),RFIDService.this.readerName);
                // Because the method is synchronized on the stub, two concurrent connect calls
                // cannot both take ownership; a repeated connect from the owner also returns true.
                return true;
            }
            else {
                // return true if the request is from existing owner
                // else return false
                return Binder.getCallingPid() == RfidConnectionManager.getInstance().getOwnerPid();
            }
        }

        /**
         * Write commands to serial port. Only present owner allowed.
         * @throws RemoteException
         */
        @Override
        public void write(String command) throws RemoteException {
            // Allow write only if same as connected pid
            // Discard commands from other clients
            if(android.os.Debug.isDebuggerConnected()|| RfidApplication.debugLoggerEnabled)
                Log.d("RFIDSERVICE", "Write  " + command + " pid: " + Binder.getCallingPid());
            // Commands are dropped while a firmware update notification is showing.
            if(RfidApplication.getNotificationShown())
                return;
            // Commands from non-owners are dropped without an error, and enqueueCommand drops them
            // too while the port is closed, so a caller cannot tell that a write was lost.
            if (Binder.getCallingPid() == RfidConnectionManager.getInstance().getOwnerPid())
                enqueueCommand(command);
        }
    };

    /**
     * Shared cleanup for unbind, onUnbind, client death and a failed owner callback. The owner
     * branch frees ownership, aborts and tells the listener; the callback and death recipient are
     * removed for any pid. Example: pid 1200 owns and pid 1300 unbinds: only 1300's callback and
     * recipient go, and 1200 keeps the reader.
     */
    private void handleServiceUnbound(int callingPID) {
        Log.d("RFIDSERVICE", "HandleServiceUnbound");

        // if client is owner, release ownership and abort the running operation.
        if (callingPID == RfidConnectionManager.getInstance().getOwnerPid()) {
            // Reset Connection and unlock client
            RfidConnectionManager.getInstance().setConnectionState(1);
            RfidConnectionManager.getInstance().setOwnerPid(-1);
            dataCallback = null;
            RfidApplication.serviceState = ConnectionState.SERVICE_UNBOUND.ordinal();
            // abort operation
            abortOperation();
            if (listener!= null)
                listener.onStatusChanged(ConnectionState.SERVICE_UNBOUND.ordinal() , readerName);
        }

        // cleanup callback reference.
        RfidConnectionManager.getInstance().removeCallback(callingPID, null);
        // Also reached from binderDied, so a dead client's recipient is unlinked and removed here
        // too.
        clearDeathRecipient(callingPID);
    }

    /**
     * Removing before unlinking means a second call for the same pid finds nothing and does
     * nothing.
     */
    private void clearDeathRecipient(int callingPID) {

        ProcessDeathRecipient deathRecipient =  deathRecipients.remove(callingPID);
        if (android.os.Debug.isDebuggerConnected()|| RfidApplication.debugLoggerEnabled)
            Log.d("RFIDSERVICE", "clearDeathRecipient " + deathRecipients.size());
        if (null != deathRecipient)
            deathRecipient.unlinkDeathRecipient();
    }

    // registerRFIDCSPService: RFIDService starts CSPService to manage CSP.
    private void registerRfidCsp(Context appContext) {
        // Starts RfidCspService; onCreate calls this from its own thread.
        Context context = appContext;
        Intent intent = new Intent(context, RfidCspService.class);
        // A refused start throws IllegalStateException, which is only logged.
        try {
            context.startService(intent);
        } catch ( IllegalStateException ex) {
            Log.d("RFIDSERVICE", "rfidCSPRegister IllegalStateException");
        }
    }

    /**
     * Synchronized on the service, together with closePortDummy and openSerialPort. Without force
     * it acts only when no client owns the reader, no update was requested and no local session is
     * starting; with force it always acts. It takes a partial wake lock once, opens the port with
     * the current inputQueue if closed, then starts a probe.
     */
    private synchronized void openPortDummy( boolean force ){
        if (( ( RfidConnectionManager.getInstance().getOwnerPid() == -1) &&
                !RfidApplication.updateRequested && !starting ) || force ) {
            Log.d("RFIDSERVICE", "OpenSerialPortDummy " + portOpen );
            // Acquired at most once until closePortDummy releases it, so repeated opens do not
            // stack wake lock counts.
            if (wakeLock == null) {
                powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RFIDSERVICE");
                wakeLock.acquire();
                Log.d("RFIDSERVICE", "OpenSerialPortDummy wakeLock acquire");
            }

            // Opens only when closed, so a second call keeps the existing session and only probes
            // again.
            if ((null != serialPort) && !portOpen) {
                serialPort.open(inputQueue);
                portOpen = true;
            }

            // send keep alive
            probeReader( force );
        }
    }

    /**
     * Drops the command while the port is closed; an interrupt while adding is logged and the
     * command is lost.
     */
    private void enqueueCommand(String msg) {
        if ( portOpen)
            try {
                outputQueue.put(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
    }

    /**
     * Mirror of openPortDummy: without force it also needs the port to be open. It marks the port
     * closed before closing it, releases the wake lock and clears probeDone, which localConnect
     * checks.
     */
    private synchronized void closePortDummy( boolean force ) {
        if ( ( (RfidConnectionManager.getInstance().getOwnerPid() == -1) &&
                !RfidApplication.updateRequested && !starting && portOpen ) || force ) {
            Log.d("RFIDSERVICE", "CloseSerialPortDummy " + portOpen);
            // Cleared first, so DataWriteThread discards anything it takes while the port is
            // closing.
            portOpen = false;
            if (null != serialPort)
                serialPort.close();

            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
                Log.d("RFIDSERVICE", "CloseSerialPortDummy wakeLock release");
            }
            probeDone = false;
        }
    }

    /**
     * Handles a keepalive echo: records the time and the response and, if the reader is not yet
     * ATTACHED, runs the multi-second notifyConnection sequence on an AsyncTask thread, not on the
     * read thread, which must keep delivering the replies that sequence waits for.
     */
    private void startAttachMonitor( final String lastResponse ) {
        AsyncTask<Void, Void, Boolean> httpTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... args) {

                lastKeepAliveTime = System.currentTimeMillis();
                responseReceived = true;
                if (!RfidApplication.attachStatus.equalsIgnoreCase("ATTACHED")) {
                    notifyConnection();
                }

                return null;
            }

        };

        // AsyncTask.execute runs tasks one after another on a shared background thread, so this
        // task can hold back later battery, probe or update tasks for about two seconds.
        httpTask.execute();
    }

    /**
     * Checks whether an attached reader answers. With a connected reader it wakes it, optionally
     * marks it ATTACHED_NOT_CONNECTED, sends a KeepAlive and waits; the reply's echo reaches
     * startAttachMonitor through the read thread. Without a connected reader it force-closes the
     * port.
     */
    private void probeReader( final boolean attached ) {

        AsyncTask<Void, Void, Boolean> httpTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... args) {
                Log.d("RFIDSERVICE", "probeReader connected " + serialPort.isReaderConnected());
                if (serialPort.isReaderConnected() ) {
                    resetConnection();
                    resetConnection();
                    // attached is the force flag passed to openPortDummy, so only forced opens
                    // report the not-connected state before a reply.
                    if (attached) {
                        RfidApplication.attachStatus = "ATTACHED_NOT_CONNECTED";
                        if (listener != null) {
                            listener.onStatusChanged(ConnectionState.READER_ATTACHED_NOT_CONNECTED.ordinal(), readerName);
                        }
                    }
                    // Cleared before the KeepAlive goes out, so only a line read after this point
                    // counts.
                    responseReceived = false;
                    KeepAlive keepAlive = new KeepAlive();
                    enqueueCommand(CommandCodec.format(keepAlive));
                    // Waits up to 20 × 100 ms, about 2 s, for any line.
                    int maxDelay = 20;
                    while (maxDelay-- > 0 && !responseReceived) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Silence while the port is still open is reported to the user; if the port
                    // was closed meanwhile, nothing is reported.
                    if (!responseReceived && portOpen) {
                        notifyUser("Reader is attached but possibly off\nPress reader trigger to switch it on");
                        // Only a reader that reported its information earlier, giving a
                        // non-default name, is also moved to ATTACHED_NOT_CONNECTED with its owner
                        // dropped.
                        if (!readerName.equals("RFD2000")) {
                            notifyTrapperSlept();
                        }
                    }
                } else {
                    // close port for Trapper
                    closePortDummy(true);
                }
                // Set on both branches after the wait, so localConnect sees the probe as finished.
                probeDone = true;
                return null;
            }
        };

        httpTask.execute();
    }

    /**
     * Called on DataReadThread for every line that does not contain keepalive.
     */
    private void dispatchReaderMessage( String data){
        // Mark an operation's start and end, handle battery and temperature notifications and pick up reader information from the message.
        if (data.startsWith("Notification")) {
            // Updated on the read thread before any background work for the same line, so
            // notifyUser picks toast or notification from the current state.
            if (data.contains("StartOperation"))
                RfidApplication.beginOperation();
            else if (data.contains("OperEndSummary"))
                RfidApplication.endOperation();
            // Battery and temperature handling runs on an AsyncTask because the beeps sleep, about
            // 800 ms for the low-battery one, which would stall the read thread.
            AsyncTask<Void, Void, Boolean> httpTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... args) {
                    if (data.contains("BatteryEvent")) {
                        // A null parse result skips the messages and beeps, but the listener still
                        // gets the line below.
                        RfidApplication.batteryEvent = BatteryEvent.parse(data);
                        if ((RfidApplication.batteryEvent != null)) {
                            // A message is shown only when battery messages are enabled and the
                            // cause mentions neither User nor Charger.
                            if ((RfidApplication.batteryEnabled) && !(RfidApplication.batteryEvent.cause.contains("User")) && !(RfidApplication.batteryEvent.cause.contains("Charger"))) {
                                //display message
                                notifyUser(RfidApplication.batteryEvent.cause);
                            }

                            // Low-battery beep needs beeps enabled, a cause with Battery level
                            // critical and without User, and a reader that is not charging;
                            // charging events get playChargingBeep below instead.
                            if ((RfidApplication.batteryBeepEnabled) && !(RfidApplication.batteryEvent.cause.contains("User")) && (RfidApplication.batteryEvent.cause.contains("Battery level critical")) && !(RfidApplication.batteryEvent.charging)) {
                                //play low_battery_beep
                                playLowBatteryBeep();
                            }

                            if (RfidApplication.batteryEvent.charging && !(RfidApplication.batteryEvent.cause.contains("User"))) {
                                //play charging_beep
                                playChargingBeep();
                            }

                            RfidApplication.temperatureValue = RfidApplication.batteryEvent.level;
                        }

                        // The listener gets battery lines here even while readerInfoReceived is
                        // false, when DataReadThread would hold them back.
                        if (listener != null)
                            listener.onDataReceived(data);

                        // A Battery Disconnect while ATTACHED drops the owner and reports the
                        // reader as not connected.
                        if (data.contains("Battery Disconnect") && RfidApplication.attachStatus.equalsIgnoreCase("ATTACHED"))
                            notifyTrapperSlept();
                    } else if (data.contains("TemperatureEvent")) {
                        RfidApplication.temperatureEvent = TemperatureEvent.parse(data);
                        if (RfidApplication.temperatureEvent != null) {
                            // The temperature event's cause is kept as the charging source even
                            // when the user message is suppressed.
                            RfidApplication.chargingSource = RfidApplication.temperatureEvent.cause;
                            if ((RfidApplication.temperatureEnabled) && !(RfidApplication.temperatureEvent.cause.contains("User"))) {
                                //display message
                                notifyUser(RfidApplication.temperatureEvent.cause);
                            }
                        }
                    }
                    return null;
                }
            };

            httpTask.execute();
        }

        // print Debug trace.
        if(data.contains("Notification:Debug"))
            Log.i("RFIDSERVICELOG", data.substring(19));

        // extract reader information needed by this app like attached reader name
        if (data.contains("SERIAL_NUMBER") ){
            // Reader information reply: comma separated, with the fourth field appended to the
            // default name. Example: fields a,b,c,X give the default name followed by X; with
            // fewer than four fields the name stays as it was.
            String arr[] = data.split(",");
            if (arr.length >= 4) {
                readerName = "RFD2000" + arr[3];
            }
            Log.d("RFIDSERVICE", "ReaderInformation done");
            RfidConnectionManager.getInstance().setReaderName(readerName);
            // Setting the flag here ends notifyConnection's wait and lets DataReadThread start
            // forwarding lines.
            readerInfoReceived = true;
        }

        // extract the installed firmware version for the firmware update
        if( data.contains("RFID_DEVICE"))
        {
            storeFirmwareVersion( data );
        }
    }

    /**
     * Picks a toast while an operation runs and a notification card otherwise; callable from
     * background threads because showToast posts to the main looper.
     */
    private void notifyUser(String data) {
        // check if there is any operation in progress.
        // display toast on the UI thread
        // or display notification card
        if (RfidApplication.getOperationInProgress()) {
            // notify in toast
            showToast( data);
        } else {
            //send notification
            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
            notificationHelper.showNotification(data);
        }
    }

    /**
     * Toasts must be shown from a looper thread, so the message is wrapped and posted to the
     * main-thread handler; the callers here are timer, AsyncTask and read threads.
     */
    private void showToast(String data) {
        class UxRunnable implements Runnable {
            String toastMessage = null;

            UxRunnable( String payload ){
                toastMessage = payload;
            }

            @Override
            public void run() {
                // Only the asleep-reader text from probeReader, compared ignoring case, gets the
                // long duration; every other message is short.
                if (toastMessage.equalsIgnoreCase("Reader is attached but possibly off\nPress reader trigger to switch it on")){
                    Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // show toast on the main thread handler
        mainHandler.post(new UxRunnable( data));
    }

    /**
     * Takes the text after the last comma as the installed version; a line without commas is kept
     * whole. Example: x,y,1.2 stores 1.2.
     */
    private void storeFirmwareVersion(String data) {
        String arr[] = data.split(",");
        installedFirmwareVersion = arr[arr.length - 1];
        firmwareVersionReceived = true;
    }

    private void startAutoFirmwareUpdateIfNeeded() {
        firmwareVersionReceived = false;
        // isFirmwareUpdateRequired also sends READER_ATTACHED to clients itself when no update is
        // due and no listener is set.
        if( RfidApplication.firmwareUpdateEnabled && isFirmwareUpdateRequired( appContext )) {
            startFirmwareUpdateService();
        }
    }

    /**
     * Does nothing while the port is open. Otherwise it builds fresh queues and both worker
     * threads, force-opens and probes, and sets the status to DETACHED. Called from
     * onStartCommand, connect, localConnect and the attach broadcast.
     */
    private synchronized void openSerialPort() {
        Log.d("RFIDSERVICE", "OpenSerialPort " + portOpen);
        if (!portOpen) {
            // Created on the first call only; later calls reuse the same connection object.
            if (null == serialPort) serialPort = new SerialConnection();
            try {
                // stop the threads of an earlier opening, which would wait on its queues for ever
                if (null != readThread)
                    readThread.interrupt();
                if (null != writeThread)
                    writeThread.interrupt();
                // New queues must exist before the threads start and before openPortDummy hands
                // inputQueue to the port.
                inputQueue = new LinkedBlockingQueue<String>();
                outputQueue = new LinkedBlockingQueue<String>();
                readThread = new DataReadThread();
                readThread.start();
                writeThread = new DataWriteThread();
                writeThread.start();

                openPortDummy( true );

                RfidApplication.attachStatus = "DETACHED";
                lastKeepAliveTime = System.currentTimeMillis();
            } catch (SecurityException e ) {
                // A SecurityException is reported to the listener as a detached reader; the
                // threads already started keep running.
                if( listener!= null)
                    listener.onStatusChanged( ConnectionState.READER_DETACHED.ordinal(),readerName);
            }
        }
    }

    /**
     * Used by onDestroy: stops the static timer, both worker threads and the port, with the forced
     * close also releasing the wake lock.
     */
    private void shutdownThreads(){
        cancelTimer();
        if (null != readThread)
            readThread.interrupt();
        if (null != writeThread)
            writeThread.interrupt();
        closePortDummy(true);
        RfidApplication.attachStatus = "DETACHED";
    }

    // input data read on serial port. Forward to the owning client or the listener.
    public class DataReadThread extends Thread {

        /**
         * Loops until interrupted; each iteration blocks on take, so an interrupt during take ends
         * the loop through the catch below.
         */
        public void run() {
            super.run();
            while ( !this.isInterrupted() ) {
                try {
                    String msgforClient = inputQueue.take();
                    if(android.os.Debug.isDebuggerConnected()|| RfidApplication.debugLoggerEnabled)
                        Log.d("RFIDSERVICE", "<< " + msgforClient );
                    // This marker drains waiting lines and, if the reader was ATTACHED, reports a
                    // detach and reprobes; the marker line itself is still handled below.
                    if( msgforClient.contains("ASCII Connection not present")){
                        drainInputQueue();
                    }
                    if (!msgforClient.contains("keepalive")) {
                        // Lines read while readerInfoReceived is false, such as replies during
                        // requestReaderInformation, are not forwarded, but dispatchReaderMessage
                        // still parses them.
                        if ( readerInfoReceived ) {
                            if ( dataCallback != null ) {
                                // The owner gets every line except debug traces and Command Not
                                // Found statuses; without an owner callback the listener gets all
                                // lines.
                                if ( !msgforClient.contains("Notification:Debug") &&
                                        !msgforClient.contains("Status:Command Not Found") ) {
                                    dataCallback.onDataReceived(msgforClient);
                                }
                            } else if (listener != null) {
                                listener.onDataReceived(msgforClient);
                            }
                        }
                        dispatchReaderMessage( msgforClient );
                    } else {
                        // A keepalive command echo is followed by one more line, which is taken
                        // here and only logged; this take blocks until that line arrives.
                        if ( msgforClient.contains("Command:keepalive") || msgforClient.contains("Command: keepalive") ) {
                            if (!msgforClient.contains("ASCII Connection not present")) {
                                String line = inputQueue.take();
                                if ((!line.equalsIgnoreCase("")) && (listener != null)) {
                                    Log.d("RFIDSERVICE", "nextLF " + line);
                                }
                            }
                            // Each echo runs startAttachMonitor, which upgrades a reader that is
                            // not yet ATTACHED.
                            startAttachMonitor( msgforClient );
                        } else {
                            lastKeepAliveTime = System.currentTimeMillis();
                        }
                    }
                    // Any line, forwarded or not, counts as a response for probeReader and
                    // probeForResponse.
                    responseReceived = true;
                    if( msgforClient.startsWith("Command:abort"))
                        abortReceived = true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // A RemoteException from the owner's callback releases the owner as if it had
                    // unbound.
                    handleServiceUnbound(RfidConnectionManager.getInstance().getOwnerPid());
                } catch (InterruptedException e) {
                    // keep the interrupt so the loop ends
                    interrupt();
                }
            }
        }
    }

    /**
     * Called on the read thread when the port reports no connection. It cancels the static timer,
     * discards waiting lines, then, if the reader was ATTACHED, reports the detach, sends a
     * Connect and reprobes as attached. Example: with an empty queue it sleeps in 50 ms steps
     * until 500 ms pass, about ten sleeps, then checks the status.
     */
    private void drainInputQueue() throws InterruptedException {
        cancelTimer();
        // read for at least 500 ms while the queue is not empty,
        // stopping at the first message taken.
        int nextQueue = inputQueue.size();
        long currentTime = System.currentTimeMillis();
        while( (System.currentTimeMillis() - currentTime < 500) || nextQueue > 0){
            nextQueue = inputQueue.size();
            if ( nextQueue > 0 ) {
                String msgforClient = inputQueue.take();
                Log.d("RFIDSERVICE", "nextQ " + nextQueue + " " + msgforClient );
                if( msgforClient.contains("ASCII Connection not present"))
                    currentTime = System.currentTimeMillis();
                if ((!msgforClient.contains("keepalive")) || (!msgforClient.equalsIgnoreCase(""))) {
                    break;
                }
            }
            else
                Thread.sleep(50);
        }
        // if the reader was attached, report the detach and probe it again
        if ( RfidApplication.attachStatus.equalsIgnoreCase("ATTACHED")) {
            // notifyDisconnection moves the status to DETACHED before the probe, so a reply takes
            // the full attach path through notifyConnection.
            notifyDisconnection();
            sendKeepAlive();
            probeReader( true );
        }
    }

    /**
     * Called from notifyConnection on an AsyncTask thread and sleeps about 200 ms in total. It
     * wakes the reader, sends Connect, waits, aborts any running operation, waits, turns echo off,
     * then asks for version and capabilities; the reply containing SERIAL_NUMBER sets
     * readerInfoReceived again.
     */
    private void requestReaderInformation(){
        // clear reader information flag
        readerInfoReceived = false;
        Log.d("RFIDSERVICE", "GetReaderInformation");
        // reset connection
        resetConnection();
        // send keepalive
        sendKeepAlive();
        // wait
        try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }

        // send abort
        enqueueCommand(CommandCodec.format(new AbortCommand()));
        // wait
        try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }

        // setechooff
        ProtocolConfig protocolConfig = new ProtocolConfig();
        protocolConfig.setEchoOff(true);
        enqueueCommand(CommandCodec.format(protocolConfig));

        enqueueCommand(CommandCodec.format(new GetVersion()));
        enqueueCommand(CommandCodec.format(new GetCapabilities()));
    }

    private void sendKeepAlive(){
        // Sends a Connect command; KeepAlive commands are sent by probeReader and
        // probeForResponse.
        enqueueCommand(CommandCodec.format(new Connect()));
    }

    /**
     * Sends an abort and waits for its echo: with the pre-decrement that is 9 waits of 20 ms,
     * about 180 ms at most, and it returns whether or not the echo came. A closed port drops the
     * abort but the wait still runs.
     */
    private void abortOperation(){
        // Cleared before sending, so an echo from an earlier abort is not taken as this one's.
        abortReceived = false;
        enqueueCommand(CommandCodec.format(new AbortCommand()));
        int maxDelay = 10;
        while (--maxDelay > 0 && !abortReceived) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.d("RFIDSERVICE", "AbortOperation");
    }

    /**
     * Runs on an AsyncTask thread after a keepalive echo from a reader not yet ATTACHED. It
     * requests reader information, waits for it, marks the reader ATTACHED, then tells the
     * clients, the firmware check or the listener.
     */
    private void notifyConnection(){
        requestReaderInformation();
        // The pre-decrement gives 19 waits of 100 ms, about 1.9 s, on top of the 200 ms inside
        // requestReaderInformation.
        int waitCount = 20;
        while ( --waitCount > 0 && !readerInfoReceived ) {
            try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
        }
        // Forced true after the wait, so lines are forwarded even when no reader information came
        // back.
        readerInfoReceived = true;

        Log.d("RFIDSERVICE", "NotifyConnection" );
        RfidApplication.attachStatus = "ATTACHED";
        // a due automatic update is settled before the listener hears of the attach, so that it
        // holds back the app's reader setup
        if( !RfidApplication.firmwareUpdateEnabled) {
            // With a listener set, clients are told later through notifyPendingAttach.
            if( listener == null){
                RfidConnectionManager.getInstance().notifyCallbacks(ConnectionState.READER_ATTACHED);
            }
        }
        else {
            // isFirmwareUpdateRequired sends READER_ATTACHED to clients itself when no update is
            // due and no listener is set.
            startAutoFirmwareUpdateIfNeeded();
        }

        if( listener!= null) {
            // The pending flag is set before the listener call, so a notifyPendingAttach made from
            // within onStatusChanged already sees it.
            readerAttachedPending = true;
            listener.onStatusChanged(ConnectionState.READER_ATTACHED.ordinal(), readerName);
        }
    }

    /**
     * Moves the status to DETACHED, tells the listener the reader is detached and unbound, frees
     * ownership and restores the default name.
     */
    private void notifyDisconnection(){
        Log.d("RFIDSERVICE", "NotifyDisconnection" );
        // True when the previous status was ATTACHED_NOT_CONNECTED; notifyTrapperSlept sends
        // READER_DETACHED to clients when it sets that status, and here clients are told only in
        // the other cases.
        boolean wasAttached = RfidApplication.attachStatus.equalsIgnoreCase("ATTACHED_NOT_CONNECTED");
        RfidApplication.attachStatus = "DETACHED";

        if (listener!= null) {
            listener.onStatusChanged(ConnectionState.READER_DETACHED.ordinal(), readerName);
        }
        // With the callback gone, DataReadThread forwards further lines to the listener.
        dataCallback = null;
        RfidConnectionManager.getInstance().setConnectionState(1);
        RfidConnectionManager.getInstance().setOwnerPid(-1);
        if (listener!= null)
            listener.onStatusChanged(ConnectionState.SERVICE_UNBOUND.ordinal() , readerName);

        if( !wasAttached) {
            RfidConnectionManager.getInstance().notifyCallbacks(ConnectionState.READER_DETACHED);
        }
        // Restoring the default name also makes probeReader skip notifyTrapperSlept until new
        // reader information arrives.
        readerName = "RFD2000";
        RfidConnectionManager.getInstance().setReaderName(readerName);
    }

    /**
     * Treats a reader that went quiet as not connected: status ATTACHED_NOT_CONNECTED, owner
     * released, listener told, clients told it is detached, and the name reset as on a real
     * detach.
     */
    private void notifyTrapperSlept(){
        Log.d("RFIDSERVICE", "NotifyTrapperSlept" );
        RfidApplication.attachStatus = "ATTACHED_NOT_CONNECTED";
        if (listener!= null) {
            listener.onStatusChanged(ConnectionState.READER_ATTACHED_NOT_CONNECTED.ordinal(), readerName);
        }
        dataCallback = null;
        RfidConnectionManager.getInstance().setConnectionState(1);
        RfidConnectionManager.getInstance().setOwnerPid(-1);
        if (listener!= null)
            listener.onStatusChanged(ConnectionState.SERVICE_UNBOUND.ordinal() , readerName);

        RfidConnectionManager.getInstance().notifyCallbacks(ConnectionState.READER_DETACHED);
        readerName = "RFD2000";
        RfidConnectionManager.getInstance().setReaderName(readerName);
    }

    /**
     * Wakes the reader only when the connection reports it as connected; used before probes and
     * commands because DataWriteThread skips its own wake-up after a recent write to an ATTACHED
     * reader.
     */
    private void resetConnection() {
        if (serialPort.isReaderConnected()) {
            serialPort.wakeUp();
        }
    }

    /**
     * Started when the trigger is released on a reader that is not ATTACHED. It wakes the reader
     * up to five times, 500 ms apart, stopping once any line arrives, waits another 500 ms, then
     * sends a KeepAlive. Example: a reply after the second wake ends the loop at about 1 s, and
     * the KeepAlive goes at about 1.5 s; with no reply it goes at 3 s.
     */
    private void probeForResponse( ){
        AsyncTask<Void, Void, Boolean> httpTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... args) {
                // Cleared on the task thread, so a line read before the task starts is not
                // counted.
                responseReceived = false;
                int nbrOfTries = 0;
                try {
                    while (nbrOfTries++ < 5 && !responseReceived) {
                        Thread.sleep(500);
                        resetConnection();
                    }
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Sent even when no line came; its echo, if any, goes through startAttachMonitor.
                KeepAlive keepAlive = new KeepAlive();
                enqueueCommand(CommandCodec.format(keepAlive));
                return null;
            }
        };

        httpTask.execute();
    }

    /**
     * Used on device shutdown: wakes a connected reader and queues a PowerOff with the radio flag
     * set; nothing is sent to a disconnected reader, and a closed port drops the command.
     */
    private void requestReset(){
        if (serialPort.isReaderConnected()) {
            // reset
            resetConnection();
            PowerOff powerOff = new PowerOff();
            powerOff.setRadio(true);
            enqueueCommand(CommandCodec.format(powerOff));
        }
    }
    /**
     * One timer at a time: a second press while one is pending does not restart it. After 2000 ms
     * it shows a release reminder if an operation runs, then clears itself.
     */
    private void startTriggerTimer( ){
        if ( triggerTimer == null ) {
            TimerTask giveTaskToSleep = new TimerTask() {

                @Override
                public void run() {
                    if (RfidApplication.getOperationInProgress()) {
                        showToast("Please release the Trigger");
                    }
                    // Cancelling from inside its own task lets this run finish with no further
                    // runs, and the null field lets the next press start a new timer.
                    cancelTriggerTimer();
                }
            };

            triggerTimer = new Timer();
            triggerTimer.schedule(giveTaskToSleep, 2000);
        }
    }

    /**
     * Called on trigger release before probing, so a release within 2000 ms shows no reminder.
     */
    private void cancelTriggerTimer( ){
        if ( triggerTimer != null ) {
            triggerTimer.cancel();
            triggerTimer.purge();
        }
        triggerTimer = null;
    }

    /**
     * Reads a system property through reflection on the platform's SystemProperties class; any
     * failure is logged and null is returned.
     */
    public String getSystemProperty(String key) {

        String value = null;

        try {
            value = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    // ask the firmware update service, over a local broadcast, to start an automatic update.
    void startFirmwareUpdateService() {
        // The component and FILE extra are set here so the receiver in onCreate can start the
        // service with this same intent after changing its action.
        Intent firmwareUpdateIntent = new Intent();
        firmwareUpdateIntent.setClassName("com.zebra.rfid.rfidmanager", "com.zebra.rfid.rfidmanager.firmwareupdate.FirmwareUpdateService");
        firmwareUpdateIntent.setAction("RFID_ACTION_AUTO_FIRMWARE_UPDATE");
        firmwareUpdateIntent.putExtra("FILE",RfidApplication.firmwareFolder);
        // Nothing is sent unless a line has arrived since responseReceived was last cleared.
        if( responseReceived) {
            Log.d("RFIDSERVICE", "startAutoFirmwareUpdate");
            // Re-arms the receiver so it forwards this broadcast once.
            sendLocalBroadcast = true;
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(firmwareUpdateIntent);
        }
    }

    /**
     * Passes the baud rate and USB choice straight to the serial connection.
     */
    void setReaderOption( int baudRate, boolean isUsb ) {
        serialPort.setBaudRate(baudRate, isUsb);
    }

    /**
     * A listener set while a client owns the reader gets SERVICE_BOUND at once, so it learns of a
     * connection made before it registered.
     */
    void setListener( StatusListener listener ) {
        this.listener = listener;
        if( RfidConnectionManager.getInstance().getConnectionState() == 2)
            this.listener.onStatusChanged(ConnectionState.SERVICE_BOUND.ordinal(),readerName);
    }

    /**
     * Writes raw bytes straight to the port, bypassing outputQueue, the portOpen check and
     * DataWriteThread's wake-up; an IOException is only logged.
     */
    public void writeBytes(byte[] data) {
        try {
            serialPort.writeBytes(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether an automatic update is due and, when it is, sets the notification flag that
     * makes connect and write refuse clients. It is due only when the saved state is ON, the
     * installed version is known, the cached version differs from it ignoring case, and the
     * firmwarefiles folder under the app's data dir holds a file. Example: cached A, installed B
     * and one file present is due; the same with an empty folder is not, and clients get
     * READER_ATTACHED if no listener is set.
     */
    boolean isFirmwareUpdateRequired(Context context) {
        boolean isRequired = false;

        // check only if firmware update notification is not already fired
        if( !RfidApplication.getNotificationShown()) {
            Log.d("RFIDSERVICE", "checkAutoFirmwareUpdate");

            Intent firmwareUpdateIntent = new Intent(context, FirmwareUpdateService.class);

            firmwareUpdateIntent.setAction("com.zebra.rfid.rfidmanager.firmwareupdate.action.AUTO_UPDATE_FIRMWARE");

            firmwareUpdateIntent.putExtra("FILE", RfidApplication.firmwareFolder);

            // Reads the default shared preferences through the static appContext, so onCreate must
            // have run.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            String autoUpdateState = preferences.getString("STATE_FIRMWAREUPDATE", "OFF");
            // RfidApplication.selectedDevice is loaded with the cached firmware version, empty
            // when none was saved.
            RfidApplication.selectedDevice = preferences.getString("CACHED_FW_VERSION", "");

            Log.d("RFIDSERVICE", "checkAutoFirmwareUpdate autoupdate = " + autoUpdateState + " Application.cachedFWVersion = " + RfidApplication.selectedDevice + " installedVersion = " + installedFirmwareVersion);

            if (autoUpdateState.equals("ON") && (null != installedFirmwareVersion)) {
                if ((autoUpdateState != null) && (!(RfidApplication.selectedDevice.equalsIgnoreCase(installedFirmwareVersion)))) {


                    String directoryPath = getApplicationInfo().dataDir;
                    File directory = new File(directoryPath + "/firmwarefiles");
                    String[] firmwareFiles = directory.list();

                    if (firmwareFiles != null && firmwareFiles.length > 0) {
                        RfidApplication.setNotificationShown(true);
                        // commit writes synchronously, so FW_VERSION is stored before this method
                        // returns.
                        preferences.edit().putString("FW_VERSION", RfidApplication.selectedDevice).commit();
                        isRequired = true;
                    }
                }
            } else {
                // A state other than ON, or an unknown installed version, clears the notification
                // flag so clients can connect again.
                RfidApplication.setNotificationShown(false);
            }

            if( !isRequired && listener == null) {
                RfidConnectionManager.getInstance().notifyCallbacks(ConnectionState.READER_ATTACHED);
            }
        }
        Log.d("RFIDSERVICE", "checkAutoFirmwareUpdate required" + isRequired );
        return isRequired;
    }

    /**
     * Starts an in-process session; setListener must have set a non-null listener first, because
     * the status report below calls it without a null check. openSerialPort does nothing if the
     * port is already open, and starting then keeps unforced opens and closes from acting.
     */
    void localConnect() {
        // With scanning enabled, lines are forwarded without waiting for reader information.
        if ( RfidApplication.scanningEnabled) {
            readerInfoReceived = true;
        }
        openSerialPort();
        starting = true;
        // Reports the current status to the listener; an ATTACHED reader is reported only once
        // reader information arrived.
        switch ( RfidApplication.attachStatus) {
            case "ATTACHED":
                if ( readerInfoReceived)
                    listener.onStatusChanged(  ConnectionState.READER_ATTACHED.ordinal(), readerName);
                break;
            case "DETACHED":
                listener.onStatusChanged(  ConnectionState.READER_DETACHED.ordinal(), readerName);
                break;
            case "ATTACHED_NOT_CONNECTED":
                // A not-connected reader is probed again only when no update notification shows
                // and an earlier probe has finished.
                if( !RfidApplication.getNotificationShown() && probeDone) {
                    openPortDummy( true );
                }
                listener.onStatusChanged(  ConnectionState.READER_ATTACHED_NOT_CONNECTED.ordinal(), readerName);
                break;
        }
        Log.d("RFIDSERVICE", "LocalConnect " + RfidApplication.attachStatus);
    }

    /**
     * Only an ATTACHED reader gets commands, except any command containing keepalive, which is
     * queued in every status; enqueueCommand still drops it while the port is closed.
     */
    void sendCommandIfAttached( String commandString ) {
        if ( RfidApplication.attachStatus.equalsIgnoreCase("ATTACHED") ||
            (commandString.contains("keepalive"))) {
            enqueueCommand( commandString );
        }
    }

    /**
     * Ends the in-process session; the listener is kept while an update notification shows.
     */
    void localDisconnect() {
        starting = false;
        if( !RfidApplication.getNotificationShown()) {
            listener = null;
        }
    }

    // abort, drop the owner and report the reader as detached
    void releaseReader() {
        // Aborts while the owner is still recorded, then frees ownership and tells the listener
        // and every client, whether or not a reader was attached.
        abortOperation();
        dataCallback = null;
        RfidConnectionManager.getInstance().setConnectionState(1);
        RfidConnectionManager.getInstance().setOwnerPid(-1);
        if (listener!= null)
            listener.onStatusChanged(ConnectionState.SERVICE_UNBOUND.ordinal() , readerName);
        RfidConnectionManager.getInstance().notifyCallbacks(ConnectionState.READER_DETACHED);
    }

    /**
     * Sends the attach deferred by notifyConnection or the update receivers at most once; the flag
     * is cleared either way.
     */
    void notifyPendingAttach() {
        if ( readerAttachedPending) {
            RfidConnectionManager.getInstance().notifyCallbacks(ConnectionState.READER_ATTACHED);
        }
        readerAttachedPending = false;
    }

    /**
     * Static, so it is shared across service instances; cancelTimer, called from shutdownThreads
     * and drainInputQueue, stops it.
     */
    public static Timer timer;
    /**
     * Cancel plus purge stops pending tasks, and the null makes later calls do nothing.
     */
    public synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
    }

    /**
     * Delivers an empty line to the owner; a dead owner is released as in DataReadThread.
     */
    public void sendEmptyCommand() {
        try {
            if (dataCallback != null) {
                dataCallback.onDataReceived("");
            }
        } catch (RemoteException exception) {
            exception.printStackTrace();
            // binder died, now remove clientPID from callback list
            handleServiceUnbound(RfidConnectionManager.getInstance().getOwnerPid());
        }
    }
    /**
     * Plays four beeps 200 ms apart on the DTMF stream at full tone volume, blocking the calling
     * thread about 800 ms; the tone generator is created on first use and shared with
     * playChargingBeep.
     */
    public void playLowBatteryBeep() {
        Log.d("RFIDSERVICE", "lowbatterybeep");
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 100);
        }
        for(int i=0; i< 4; i++) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
            try {
                Thread.sleep(200);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.d("RFIDSERVICE","Low battery beep generated.");
    }

    /**
     * Beeps once only when Settings.Global zen_mode is 0, meaning Do Not Disturb is off; a missing
     * setting means no beep. The ring volume is raised around a 200 ms wait and then set back to
     * the saved value.
     */
    public void playChargingBeep() {
        Log.d("RFIDSERVICE", "sendBeepNotification charging");
        try {
            int isDNDModeOn = Settings.Global.getInt(getContentResolver(), "zen_mode");
            if (isDNDModeOn == 0) {
                if (toneGenerator == null) {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 100);
                }
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                // get audio manager.
                AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                // save RING volume
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                // raise RING volume
                audioManager.setStreamVolume(AudioManager.STREAM_RING, 100, 0);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d("RFIDSERVICE", "charging beep generated.");
                // restore RING volume
                audioManager.setStreamVolume(AudioManager.STREAM_RING, currentVolume, 0);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * foregroundService: Implements Service API to register the RFIDSERVICE as a foreground service.
     */
    @Override
    public void onCreate() {
        // Sets appContext, goes to the foreground, registers the device and local receivers, loads
        // flags, starts itself and starts the CSP service.
        super.onCreate();

        Log.d("RFIDSERVICE", "startRFIDService : onCreate: 1.0.8.5");
        // Set first because the local broadcast registration and isFirmwareUpdateRequired read it.
        appContext = this;

        // empty intent for the notification
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // Build a notification for the status bar which is shown when the service runs in the foreground.
        Notification.Builder builder = null;
        // Android 8.0 and later need a notification channel; IMPORTANCE_LOW shows the notification
        // without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_RFID";
            String channelName = "RFIDSERVICE";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            chan.setDescription(channelName);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else
            builder = new Notification.Builder(this);
        Notification notification = builder
                .setContentTitle(getText(R.string.notification_title))
                .setContentText(getText(R.string.notification_message))
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentIntent(pendingIntent)
                .setTicker(getText(R.string.ticker_text))
                .build();

        // Move the service to the foreground
        int NOTIFICATION_ID = 512;
        // Must happen soon after startForegroundService; startRfidService below starts the service
        // that way on API 26 and later.
        this.startForeground(NOTIFICATION_ID, notification);

        // Register a broadcast receiver for screen, shutdown, accessory, trigger button and power broadcasts
        IntentFilter deviceIntentFilter = new IntentFilter();
        deviceIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        deviceIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        deviceIntentFilter.addAction(Intent.ACTION_SHUTDOWN);
        deviceIntentFilter.addAction ("com.symbol.commserial.accessoryID");
        deviceIntentFilter.addAction ("com.symbol.button.R1");
        deviceIntentFilter.addAction ("com.symbol.button.L1");
        deviceIntentFilter.addAction ("android.intent.action.ACTION_POWER_CONNECTED");
        deviceIntentFilter.addAction ("android.intent.action.ACTION_POWER_DISCONNECTED");
        deviceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);


        // Register the device broadcast receiver
        registerReceiver(deviceReceiver, deviceIntentFilter);

        // The idle-mode action is registered with the same receiver under a separate filter
        // without the default category.
        deviceIntentFilter = new IntentFilter();
        deviceIntentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        registerReceiver(deviceReceiver, deviceIntentFilter);

        taskTimer = new TaskTimer();

        // fw update local broadcast receiver
        IntentFilter localIntentFilter = new IntentFilter("RFID_ACTION_AUTO_FIRMWARE_UPDATE");
        localIntentFilter.addAction("RFID_ACTION_AUTO_FIRMWARE_UPDATE_DONE");
        localIntentFilter.addAction("RFID_ACTION_AUTO_FIRMWARE_UPDATE_ABORT");

        // Receives the firmware-update broadcasts sent inside this app through
        // LocalBroadcastManager, on the main thread.
        localBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String broadcastAction = intent.getAction();
                switch (broadcastAction) {
                    case "RFID_ACTION_AUTO_FIRMWARE_UPDATE":
                        if (sendLocalBroadcast) {
                            Log.d("RFIDSERVICE", "Local broadcast communication");
                            // The received intent already names FirmwareUpdateService and carries
                            // FILE, so changing its action and passing it to startService starts
                            // the update.
                            intent.setAction("com.zebra.rfid.rfidmanager.firmwareupdate.action.AUTO_UPDATE_FIRMWARE");
                            startService(intent);
                            sendLocalBroadcast = false;
                        }
                        break;
                    case "RFID_ACTION_AUTO_FIRMWARE_UPDATE_DONE":
                        // After an update, ownership is cleared and the attach is sent to clients
                        // at once, or deferred to notifyPendingAttach when a listener is set.
                        new AsyncTask<Void, Void, Boolean>(){

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                RfidConnectionManager.getInstance().setOwnerPid(-1);
                                if (listener!=null) {
                                    readerAttachedPending = true;
                                }
                                else {
                                    RfidConnectionManager.getInstance().notifyCallbacks(ConnectionState.READER_ATTACHED);
                                }
                                return null;
                            }
                        }.execute();
                        break;
                    case "RFID_ACTION_AUTO_FIRMWARE_UPDATE_ABORT":
                        Log.d("RFIDSERVICE", "RFID_ACTION_AUTO_FIRMWARE_UPDATE_ABORT");
                        // On abort the attach is deferred for a listener, but with no listener no
                        // attach is sent to clients.
                        RfidApplication.attachDetachEnabled = true;

                        new AsyncTask<Void, Void, Boolean>(){

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                if (listener!=null) {
                                    readerAttachedPending = true;
                                }
                                RfidApplication.attachDetachEnabled = true;
                                return null;
                            }
                        }.execute();
                        break;
                    default:
                        break;
                }
            }
        };

        // Register the local broadcast manager
        LocalBroadcastManager.getInstance(appContext).registerReceiver(localBroadcastReceiver, localIntentFilter);

        // The sys.boot_completed property is 1 once the device has finished booting; only then
        // does getAvailableReaders report the reader.
        bootCompleted  = getSystemProperty("sys.boot_completed");
        Log.d("RFIDSERVICE","onCreate boot_completed Value = "+bootCompleted);
        if(bootCompleted.equals("1")){
            RfidApplication.firmwareUpdating = true;
        }
        // Flags come from the private preferences file named Switch; onStartCommand reloads them.
        RfidApplication.loadStateFlags(getSharedPreferences("Switch", MODE_PRIVATE ) );
        Log.d( "RFIDSERVICE", "startRFIDService : onCreate started type" );
        // Starting itself puts the service in the started state, so it keeps running after clients
        // unbind, and triggers onStartCommand, which opens the port.
        startRfidService(this, null,null);

        new Thread( new Runnable(){

            @Override
            public void run() {
                // Start the CSP service
                registerRfidCsp(appContext);
            }
        }).start();
    }

    /**
     * The binder depends on the action: the AIDL interface name gets the remote stub, this class's
     * name gets LocalBinder, and any other action gets null, so that bind yields no connection.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("RFIDSERVICE", "startRFIDService : onBind");
        if( IRFIDDeviceInterface.class.getName().equals(intent.getAction())) {
            return deviceInterface;
        }
        else if( RFIDService.class.getName().equals(intent.getAction())) {
            return localBinder;
        }
        else {
            return null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("RFIDSERVICE", "startRFIDService : onUnbind");
        if( IRFIDDeviceInterface.class.getName().equals(intent.getAction()) ){
            // perform the cleanup: this runs on the main thread once every client of the interface
            // has unbound, not in a client's call, so the owner is released by its own pid
            if (RfidConnectionManager.getInstance().getOwnerPid() != -1)
                handleServiceUnbound(RfidConnectionManager.getInstance().getOwnerPid());
        }
        // The default result is false, so onRebind is not called for later binds.
        return super.onUnbind(intent);
    }

    /**
     * Each start command opens the port on an AsyncTask thread if it is not open and reloads the
     * flags; openSerialPort's check keeps repeated starts from reopening.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("RFIDSERVICE", "RFIDService : onStartCommand");

        // open the serial port in the background
        AsyncTask<Void, Void, Boolean> httpTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... args) {
                openSerialPort();
                return null;
            }
        };

        httpTask.execute();
        // service is getting started here, load property  again.
        RfidApplication.loadStateFlags(getSharedPreferences("Switch", MODE_PRIVATE ) );
        // The default result is START_STICKY, so the platform restarts the service after it is
        // killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d("RFIDSERVICE", "RFIDService : onDestroy");
        // Threads and port are shut down first, and one unregisterReceiver call removes both
        // filters registered for deviceReceiver.
        shutdownThreads();
        unregisterReceiver(deviceReceiver);
        deviceReceiver = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiver);
        commandTimer.cancel();
        RfidApplication.resetAttachState();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("RFIDSERVICE", "RFIDService : onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Broadcast receiver for screen, idle mode, shutdown, accessory attach/detach,
     * trigger button and power connected/disconnected broadcasts.
     */
    public  BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        // Runs on the main thread; branches that probe hand the waiting to AsyncTask threads
        // through openPortDummy and probeForResponse.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("RFIDSERVICE", "RfidReceiver Broadcasts");
            String action = intent.getAction();
            switch ( action ) {
                // Screen off closes the port only when no client owns it, no update was requested,
                // no local session is starting and it is open; this also releases the wake lock.
                case Intent.ACTION_SCREEN_OFF:
                    Log.d("RFIDSERVICE", "broadcast: " + action + " isconnected" + serialPort.isReaderConnected() );
                    closePortDummy( false );
                    break;

                // Screen on reopens and probes under the same conditions, without the open-port
                // test.
                case Intent.ACTION_SCREEN_ON:
                    Log.d("RFIDSERVICE", "broadcast: " + action + " isconnected" + serialPort.isReaderConnected() );
                    openPortDummy( false );
                    break;

                case PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED:
                    Log.d("RFIDSERVICE", "broadcast: " +  action);
                    break;

                case Intent.ACTION_SHUTDOWN:
                    Log.d("RFIDSERVICE", "broadcast: " +  action);
                    requestReset();
                    break;

                case "com.symbol.commserial.accessoryID":
                    // A missing extra reads as 0, which is handled as a detach.
                    int state = intent.getIntExtra( "accessoryState", 0 );
                    Log.d("RFIDSERVICE", "ACTION_ACCESSORY_ID: " + state);
                    if( state == 1 ) {
                        // accessory attached: open the port or probe the reader
                        if( serialPort!=null) {
                            Log.d("RFIDSERVICE", "ACTION_ACCESSORY_ID: ATTACH " + serialPort.isReaderConnected() + " Application.reader " + RfidApplication.attachStatus.toLowerCase());
                        }
                        // Attach is handled only from DETACHED; another attach broadcast is only
                        // logged.
                        if(RfidApplication.attachStatus.equalsIgnoreCase("DETACHED")) {
                            RfidApplication.attachStatus = "ATTACHED";
                            // The user sees the word ATTACHED as a toast or notification when
                            // attach and detach messages are enabled.
                            if (RfidApplication.attachDetachEnabled)
                                notifyUser(RfidApplication.attachStatus);

                            // Without queues or threads the full open path runs; otherwise a
                            // forced open probes the reader, which, if connected, moves from
                            // ATTACHED to ATTACHED_NOT_CONNECTED until the reply's echo runs
                            // notifyConnection.
                            if ( inputQueue == null || readThread == null)
                                openSerialPort();
                            else
                                openPortDummy( true );
                        } else {
                            Log.e("RFIDSERVICE", "ACTION_ACCESSORY_ID: ATTACH " + serialPort.isReaderConnected() + " Application.reader " + RfidApplication.attachStatus.toLowerCase());
                        }
                    } else if ( state == 0 ) {
                        if( serialPort != null  ) {
                            Log.d("RFIDSERVICE", "ACTION_ACCESSORY_ID: DETACH " + serialPort.isReaderConnected() + " Application.reader " + RfidApplication.attachStatus.toLowerCase() );
                        }
                        // Detach always stops the task timer and force-closes the port, but
                        // reports the detach only when the status was not already DETACHED.
                        if(!RfidApplication.attachStatus.equalsIgnoreCase("DETACHED")) {
                            RfidApplication.attachStatus = "DETACHED";
                            if (RfidApplication.attachDetachEnabled)
                                notifyUser(RfidApplication.attachStatus);
                            notifyDisconnection();
                        }
                        if (taskTimer != null) {
                            taskTimer.stopTaskTimer();
                        }
                        closePortDummy(true);
                    } else {
                        Log.d("RFIDSERVICE", "ACTION_ACCESSORY_ID:" + intent.getAction());
                    }
                    break;

                case "com.symbol.button.R1":
                case "com.symbol.button.L1":
                    Log.d("RFIDSERVICE", "broadcast: " +  action);
                    KeyEvent event = intent.getParcelableExtra( Intent.EXTRA_KEY_EVENT );

                    // fix for Trapper auto  detach
                    if( serialPort!=null && serialPort.isReaderConnected()) {
                        // Trigger presses are watched only for a connected reader that is not
                        // ATTACHED; the asleep-reader message asks the user to press the trigger,
                        // and on release probeForResponse looks for the reader.
                        if ((RfidApplication.attachStatus.equalsIgnoreCase("ATTACHED_NOT_CONNECTED")) ||
                                (RfidApplication.attachStatus.equalsIgnoreCase("DETACHED"))) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                // trigger release
                                cancelTriggerTimer();
                                probeForResponse();
                            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                // trigger pressed
                                startTriggerTimer();
                            }
                        }
                    }
                    break;

                case Intent.ACTION_POWER_CONNECTED:
                case Intent.ACTION_POWER_DISCONNECTED:
                    Log.d("RFIDSERVICE", "broadcast: " +  action);
                    // Power changes reprobe a not-connected reader through a forced open.
                    if ( RfidApplication.attachStatus.equalsIgnoreCase("ATTACHED_NOT_CONNECTED")){
                         openPortDummy( true );
                    }
                    break;

                default:
                    Log.d("RFIDSERVICE", "default broadcast: " + action);
                    break;
            }
        }

    };

    /**
     * Sends queued commands in order until interrupted, waking the reader first when needed.
     */
    private class DataWriteThread extends Thread {
        /**
         * Set when the thread object is built, so a write within 5000 ms of that skips the wake-up
         * for an ATTACHED reader.
         */
        long lastWriteTime = System.currentTimeMillis();
        public void run() {
            super.run();
            while (!this.isInterrupted() ) {
                try {
                    String msgforReader = outputQueue.take();
                    // Commands taken while the port is closed are discarded, not queued again.
                    if ( portOpen )
                    {
                        // wake the reader unless it was written to recently while attached
                        if((!RfidApplication.updateRequested &&
                                (System.currentTimeMillis() - lastWriteTime > 5000))
                                || !RfidApplication.attachStatus.equalsIgnoreCase("ATTACHED")) {
                            // Example: last write at 10000 ms, next at 16000 ms, no update
                            // requested: the 6000 ms gap exceeds 5000, so the reader is woken; at
                            // 12000 ms an ATTACHED reader is not. A reader that is not ATTACHED is
                            // woken before every write, and an ATTACHED one is never woken while
                            // an update is requested.
                            serialPort.wakeUp();
                        }
                        serialPort.writeString(msgforReader);
                        lastWriteTime = System.currentTimeMillis();
                        if(android.os.Debug.isDebuggerConnected()|| RfidApplication.debugLoggerEnabled)
                            Log.d("RFIDSERVICE", ">> " + msgforReader );
                    }
                } catch (InterruptedException e) {
                    Log.d("RFIDSERVICE", "DataWriteThread interrupted");
                    // keep the interrupt so the loop ends
                    interrupt();
                } catch (IOException e) {
                    // A failed write is logged and the command is lost; the loop goes on with the
                    // next one.
                    e.printStackTrace();
                }
            }

        }
    }

    // holds a timer that can be stopped on accessory detach.
    class TaskTimer {

        /**
         * Cancelled by stopTaskTimer on accessory detach.
         */
        Timer timer;

        /**
         * The timer is set to null after cancelling, so later calls do nothing.
         */
        public void stopTaskTimer() {
            if (android.os.Debug.isDebuggerConnected())
                Log.d("RFIDSERVICE", "stoptimertask");
            //stop the timer, if it's not already null
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }
}
