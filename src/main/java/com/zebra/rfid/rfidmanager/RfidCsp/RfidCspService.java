/*
 * Plug-in service that works with the Mx framework in two directions. When created, it reads its
 * XML asset and copies the DSD asset to a public path. Each start command binds to the framework
 * service, submits that XML once, then unbinds and stops. Through onBind it also returns an
 * MxFramework.Stub whose process method checks the Android version, the requested version and the
 * caller's package. It then walks each characteristic node: it picks a handler from
 * RfidServiceFactory, validates and stores values, and answers queries. The response is built up
 * in the static ParamHandler.lastResult. Finally it saves the configuration and brings back the
 * main screen.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.symbol.mxframework.MxFramework;
import com.symbol.xml.XmlDocument;
import com.symbol.xml.XmlHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Map;

public class RfidCspService extends Service {

    public static Boolean enableLog = true;

    /**
     * Set on connect and cleared on disconnect.
     */
    private MxFramework mxFramework;
    /**
     * The asset XML read in onCreate is sent to the framework each time the connection comes up.
     * It is null if reading the asset failed.
     */
    private String xmlContent = null;
    /**
     * The application context, passed to every handler created while processing a request.
     */
    private Context appContext;

    /**
     * The minimum Android API supported for Plug-In CSP
     */
    private static int minSdkVersion = Build.VERSION_CODES.KITKAT;

    /**
     * Every bind request, whatever its intent, gets the same request binder.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return requestBinder;
    }

    /**
     * Implements AIDL interface
     */
    private final MxFramework.Stub requestBinder = new MxFramework.Stub() {

        // The checks run in this order: Android version, requested version, caller. The first one
        // that fails decides which error text is used to build a node from the request.
        @Override
        public String process(String sRequest) {

            if (enableLog)
                Log.i("RfidCspService", "processXML: received Mx framework request: " + "sRequest=" + sRequest);
            XmlDocument xmlRequest = new XmlDocument(sRequest);

            // If current device meets the minimum requirement
            if (Build.VERSION.SDK_INT >= minSdkVersion) {
                // If the DSD version is supported by the CSP
                if (isVersionSupported(sRequest)) {
                    // If caller is authorized
                    if (isCallerAuthorized()) {
                        String sResult = processRequest(sRequest);
                        XmlDocument xmlForResult = new XmlDocument(sResult);
                        // The full result is narrowed to the element that XmlHelper.findElement
                        // selects for this characteristic and "6.1", and that element's text is
                        // returned.
                        XmlDocument resultNodes = XmlHelper.findElement(xmlForResult, "com.zebra.rfid.rfidmanager", "6.1");
                        sResult = resultNodes.toString();
                        if (enableLog)
                            Log.d("RfidCspService", "Result from Plug-In CSP: " + sResult);
                        return sResult;
                    } else
                        // Error Message for unauthorized caller
                        return XmlHelper.findNode(xmlRequest, "com.zebra.rfid.rfidmanager", "Caller is Unauthorized").toString();
                } else
                    // Return an error message if DSD version is higher than the current one
                    return XmlHelper.findNode(xmlRequest, "com.zebra.rfid.rfidmanager", "The DSD version is higher than current supported DSD 6.1").toString();
            } else
                // Return an error message if minimum Android Version requirement not met.
                return XmlHelper.findNode(xmlRequest, "com.zebra.rfid.rfidmanager", "com.zebra.rfid.rfidmanager Characteristic is unsupported").toString();
        }

        // The map is only logged. Authorization still depends on the Binder calling UID, not on
        // the package name the map carries.
        @Override
        public String process(String sRequest, Map map) {
            if (enableLog)
                Log.d("RfidCspService", "processXmlRequest: " + "mapExtra.get(CALLER_PACKAGE_NAME)=" + map.get("CallerPackageName"));
            return process(sRequest);
        }

    };

    /**
     * Sets up a remote service connection through <code>Mx Framework service</code>
     */
    private ServiceConnection mxConnection = new ServiceConnection() {

        /**
         * Involved when service is connected
         */
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mxFramework = MxFramework.Stub.asInterface(iBinder);
            if (mxFramework != null) {
                if (enableLog)
                    Log.d("RfidCspService", "onServiceConnected: " + "Mx framework service is connected");
            }

            String returnValueFromFramework = null;
            try {

                // The framework is called once per connection with the asset XML. On a
                // RemoteException the logged response stays null.
                returnValueFromFramework = mxFramework.process(xmlContent);

            } catch (RemoteException e) {
                Log.e("RfidCspService", "onServiceConnected: " + "Exception =" + e);
            }

            if (enableLog)
                Log.d("RfidCspService", "onServiceConnected: " + "received Mx framework response: " + "returnValueFromFramework=" + returnValueFromFramework);

            // unbindService
            unbindService(mxConnection);
            if (enableLog)
                Log.d("RfidCspService", "onServiceConnected: " + "unbindService");
            stopSelf();
            if (enableLog)
                Log.d("RfidCspService", "onServiceConnected: " + "stopSelf");

            // Appends the framework's reply when the activity's log view is set.
            if (RfidCspActivity.logView != null) {
                RfidCspActivity.logView.append(returnValueFromFramework);
            }
        }

        /**
         * Involved when service is disconnected
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mxFramework = null;
            if (enableLog)
                Log.d("RfidCspService", "onServiceDisconnected");
        }
    };

    /**
     * Reads a asset
     *
     * @return String
     */
    private String readAsset(String fileName) {
        // Each line is trimmed and joined with no separator, so a line of "<a>" followed by "
        // <b/>" becomes "<a><b/>". Any exception is printed and gives null.
        try {
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(getAssets().open(fileName)));
            StringBuilder sb = new StringBuilder();
            String str;
            while ((str = br.readLine()) != null)
                sb.append(str.trim());
            br.close();
            if (enableLog)
                Log.d("RfidCspService", "getXml: >> sb.toString() = " + sb.toString());
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Binds to Mx Framework (com.symbol.mxmf.MxFrameworkService)
     */
    private void bindMxFramework() {
        // The component is named explicitly. BIND_AUTO_CREATE starts the framework service if it
        // is not running, and a failed bind is only logged.
        Intent bindServiceIntent = new Intent();

        //bind Mx service with com.symbol.mxmf package
        bindServiceIntent.setComponent(new ComponentName("com.symbol.mxmf", "com.symbol.mxmf.MxFrameworkService"));

        boolean bBind = bindService(bindServiceIntent, mxConnection, Context.BIND_AUTO_CREATE);
        if (bBind) {
            if (enableLog)
                Log.d("RfidCspService", "bindAidlMxFrameworkService: " + " bindServiceIntent=" + bindServiceIntent);
        } else
            Log.e("RfidCspService", "bindAidlMxFrameworkService: " + "bBind=" + bBind);
    }

    /**
     * Checks if the DSD version is supported
     *
     * @param sRequest String
     * @return true if DSD version is supported
     */
    private boolean isVersionSupported(String sRequest) {
        // A request with no version counts as supported. "6.0" passes and "6.2" fails. Text that
        // is not a number makes Float.valueOf throw NumberFormatException.
        XmlDocument xmlRequest = new XmlDocument(sRequest);
        String dsdVersion = XmlHelper.getValue(xmlRequest, "com.zebra.rfid.rfidmanager");
        if ((dsdVersion == null) || (Float.valueOf(dsdVersion) <= Float.valueOf("6.1")))
            return true;
        return false;
    }

    /**
     * process requested profiles
     *
     * @param sRequest String
     * @return String
     */
    private String processRequest(String sRequest) {
        // Returns either an error document, the text in ParamHandler.lastResult when a handler
        // fails, or the last query result.
        XmlDocument xmlRequest = new XmlDocument(sRequest);

        String[] types = XmlHelper.getElementNames(xmlRequest);
        String[] paramNames = new String[1];
        String[] paramValues = new String[1];
        String[] paramErrors = new String[1];

        // Only the first element name is checked. A request whose first element is anything else
        // gets a "Characteristic Error" document with Reason "Not Found".
        if (!types[0].equalsIgnoreCase("com.zebra.rfid.rfidmanager")) {
            paramNames[0] = "Reason";
            paramValues[0] = "Not Found";
            paramErrors[0] = "Characteristic Types is not found";
            return XmlHelper.buildDocument(null, "com.zebra.rfid.rfidmanager",
                    "Characteristic Error", paramNames, paramValues, paramErrors).format(false);
        }

        if (enableLog)
            Log.d("RfidCspService", "Type is " + types[0]);
        boolean resetRequested = false;
        String lastResult = sRequest;
        // Seeding the shared static result with the request lets handlers mark errors or replace
        // query values in place. A request with no queries answers with itself.
        ParamHandler.lastResult = sRequest;
        if (enableLog)
            Log.d("RfidCspService", "Processing Request " + sRequest);
        RfidServiceFactory rsFactory = new RfidServiceFactory();
        ParamHandler ph = new ParamHandler();
        // Clearing the settings store keeps values stored by a previous request out of this one.
        ph.initParams(appContext);

        XmlDocument[] xml = XmlHelper.getNodes(xmlRequest, "com.zebra.rfid.rfidmanager");
        if (enableLog)
            Log.d("RfidCspService", " xml doc length = " + xml.length);

        String[] ctype;
        for (int i = 0; i < xml.length; i++) {
            Log.d("RfidCspService", " xml doc value = " + xml[i].toString());

            ctype = XmlHelper.getElementNames(xml[i]);
            Log.d("RfidCspService", " ctype = " + ctype[0]);
            // A ResetReader node anywhere in the request makes applyConfig skip sending the
            // reader's save command.
            if (ctype[0].equals("ResetReader")) {
                resetRequested = true;
            }
            // A handler is created for each node. After the loop, ph is the last node's handler,
            // or the plain ParamHandler when there were no nodes.
            ph = rsFactory.createService(ctype[0], appContext);
            int paramCheckError;
            String[] paramType = XmlHelper.getParmNames(xml[i], ctype[0]);
            // For the handlers shown, a zero result means the values were also written to the
            // settings store.
            paramCheckError = ph.checkParams(paramType, xml[i]);

            // An error returns before applyConfig runs, so values stored for earlier nodes are not
            // saved to preferences in this call.
            if (paramCheckError != 0) {
                lastResult = ParamHandler.lastResult;
                return lastResult;
            } else {
                String[] returnType = XmlHelper.getParmQueryTypes(xml[i], ctype[0]);
                if (enableLog)
                    Log.d("RfidCspService", "param Query length" + returnType.length);
                // Query types are answered only after the node's checks succeed. Each successful
                // query replaces the running response.
                if (returnType.length > 0) // query parameter present
                {
                    paramCheckError = ph.queryParams(returnType, xml[i]);
                    if (paramCheckError != 0) {
                        lastResult = ParamHandler.lastResult;
                        return lastResult;
                    } else {
                        lastResult = ParamHandler.lastResult;
                    }
                }
            }
        }


        // Saves the store to preferences and clears it. Unless a reset was requested, it also
        // sends SAVE_CONFIG to the reader and waits at most 3 seconds for the changeconfig reply.
        ph.applyConfig(appContext, resetRequested);
        // Restores the main context of the reader session and starts MainActivity as a new task
        // that clears the activities above it.
        ph.returnToMain();

        if (enableLog)
            Log.d("RfidCspService", "Response String = " + lastResult);
        return lastResult;
    }

    /**
     * Checks caller is authorized.
     *
     * @return true if the caller is authorized to call <code>Plug-In CSP</code>
     */
    private boolean isCallerAuthorized() {
        // Only the Mx framework package is accepted as caller
        int callingUid = Binder.getCallingUid();
        // The match ignores case.
        if (getPackageManager().getNameForUid(callingUid).equalsIgnoreCase("com.symbol.mxmf")) {
            return true;
        }
        return false;

    }

    /**
     * Copies the dsd asset to the public tmp folder
     *
     * @param dsdfileName   String
     * @param targetFileName String
     */
    public void copyAssetToDsd(String dsdfileName, String targetFileName) {

        // Whatever targetFileName is passed, the copy always goes to
        // data/tmp/public/com.zebra.rfid.rfidmanager.RfidCsp.dsd.
        InputStream in = null;
        OutputStream out = null;

        try {

            Log.i("RfidCspService", "onCreate: transferBytes: " + "inputFileName=" + dsdfileName);
            Log.i("RfidCspService", "onCreate: transferBytes: " + "sOutputfileName=" + targetFileName);

            in = getAssets().open(dsdfileName);

                // Creates the app's private dsd folder if it is missing and sets its mode to 771
                // by running the chmod command.
                String dir = getFilesDir().getAbsolutePath() + File.separator + "dsd";
                File f = new File(dir);
                if (!f.exists()) {
                    Log.i("RfidCspService", "onCreate: transferBytes: " + "dsd folder does *NOT* exist, make dsd folder =" + f.getPath());
                    f.mkdirs();
                    Log.i("RfidCspService", "onCreate: transferBytes: " + "dsd folder made!");
                } else {
                    Log.i("RfidCspService", "onCreate: transferBytes: " + "dsd folder exist=" + f.getPath());
                }

                Runtime.getRuntime().exec(new String[]{"chmod", "771", f.getPath()});
                Log.i("RfidCspService", "onCreate: transferBytes: " + "change dsd folder permission to 771.  dsd folder path=" + f.getPath());


                // target = data/tmp/public/com.zebra.rfid.rfidmanager.RfidCsp.dsd
                targetFileName = "data/tmp/public/" + "com.zebra.rfid.rfidmanager.RfidCsp.dsd";
                Log.i("RfidCspService", "onCreate: dsd folder transferBytes: " + "outputfileName=" + targetFileName);
                out = new FileOutputStream(targetFileName);


            // Copies 1024 bytes at a time until read reports the end of the asset.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                Log.i("RfidCspService", "onCreate: dsd folder transferBytes: " + "buffer=" + buffer.toString());
                out.write(buffer, 0, read);
            }

            out.flush();
            out.close();

            in.close();

            // The Mx framework reads the DSD from here, so others may read it but not write it.
            Runtime.getRuntime().exec(new String[]{"chmod", "644", targetFileName});

        } catch (Exception e) {
                // Any failure is logged. The finally block then closes whichever streams were
                // opened.
                Log.e("RfidCspService", "onCreate: transferBytes: " + "Exception =" + e);
            } finally {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (Exception e) {
                }
            }

    }

    /**
     * Calls automatically once it is created
     */
    @Override
    public void onCreate() {
        // The asset XML is read first because it holds both the content sent to the framework and
        // the CspMgr entry that names the DSD file.
        super.onCreate();

        // Get xml file from /assets
        xmlContent = readAsset("com.zebra.rfid.rfidmanager.RfidCsp.xml");
        appContext = this.getApplicationContext();

        XmlDocument xmlRequest = new XmlDocument(xmlContent);
        // Only the first CspMgr value is used, and the DsdFile name is looked up inside it.
        String[] dsdValues = XmlHelper.getValuesByName(xmlRequest, "CspMgr");
        XmlDocument cspMgrDoc = new XmlDocument(dsdValues[0]);
        // Get the dsd file name from the CspMgr entry
        String targetName = XmlHelper.findValueByName(cspMgrDoc, "DsdFile");

        // Copy the dsd from /assets
        copyAssetToDsd("com.zebra.rfid.rfidmanager.RfidCsp.dsd", targetName);

        Log.d("RfidCspService", "onCreate = " + xmlContent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds to Mx service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start command triggers a new bind and one submission. START_NOT_STICKY means the
        // system does not restart the service after killing it.
        Log.d("RfidCspService", "onStartCommand: " + "flags=" + flags + " startId=" + startId + " intent=" + intent);
        bindMxFramework();

        return START_NOT_STICKY;
    }
}
