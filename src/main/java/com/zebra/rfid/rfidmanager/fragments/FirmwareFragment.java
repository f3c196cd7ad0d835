/*
 * Lets the user pick a firmware file, checks reader, service and battery state, and starts an
 * update by posting a numeric message to FirmwareUpdateHandler's handler. The chosen file name and
 * folder live in the RfidApplication static fields and are mirrored in two text views, which the
 * update click handler reads back. A recovery checkbox switches the click handler to a separate
 * path that skips the reader checks. When RfidApplication.sessionActive is set on resume, a
 * confirmation dialog runs prepareFirmwareFiles, which copies a ".DAT" asset into app storage, and
 * then startUpdate. The host activity reference is set in onAttach and cleared in onDetach, and
 * the toasts, dialogs and the button-timer callback all use it.
 */
package com.zebra.rfid.rfidmanager.fragments;

import static com.zebra.rfid.api3.ConnectionState.READER_ATTACHED;
import static com.zebra.rfid.api3.ConnectionState.SERVICE_BOUND;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zebra.rfid.rfidmanager.FilePicker;
import com.zebra.rfid.rfidmanager.MainActivity;
import com.zebra.rfid.rfidmanager.R;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;
import com.zebra.rfid.rfidmanager.firmwareupdate.FirmwareUpdateHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for choosing a firmware file and starting an update. The selected file name is kept in
 * RfidApplication.firmwareFileName and its folder in RfidApplication.firmwareFolder, so those two fields
 * carry the update target between the click handler, the dialogs and the updater.
 */
public class FirmwareFragment extends Fragment implements View.OnClickListener{

    private ImageView filePickButton;
    private Button updateButton;
    private CheckBox recoveryCheckBox;
    /**
     * selectedFileView shows the file name and fileNameView shows the folder path, as
     * onActivityResult sets them.
     */
    TextView selectedFileView, fileNameView;
    /**
     * Created in onCreate and then used by the click handler, startUpdate and forwardToUpdater.
     */
    FirmwareUpdateHandler updater;
    /**
     * One Timer serves every re-enable task; onDestroy cancels it, and after that any schedule
     * call on it throws IllegalStateException.
     */
    Timer timer = new Timer();
    /**
     * Holds the first host passed to onAttach until onDetach sets it back to null.
     */
    Activity activity = null;

    public static FirmwareFragment newInstance() {
        return new FirmwareFragment();
    }

    /**
     * Reads 1024-byte chunks until read returns -1 and writes only bytesRead bytes, so a short
     * last chunk is not padded; neither stream is closed here, since the caller owns both.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;

        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * The TimerTask runs on the Timer's background thread, so it posts back to the UI thread
     * before touching the button; if the fragment has detached by then, the button stays disabled.
     */
    private void disableUpdateButtonBriefly() {
        updateButton.setEnabled(false);
        // Re-enable the update button after one second
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Copying the field into a local keeps a detach that happens between the null
                // check and the post from nulling the reference mid-use.
                final Activity host = activity;
                if (host != null) {
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateButton.setEnabled(true);
                        }
                    });
                }
            }
        }, 1000);
    }

    /**
     * Throws NameNotFoundException if the package lookup fails; callers catch it.
     */
    public static String getDataDir(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
    }

    /**
     * Copies the asset named by firmwareFileName into dataDir/firmwarefiles/file, and sets firmwareFolder
     * to that folder and cacheDirectory to the new file. If the data dir lookup fails, firmwareDir
     * stays null and the File falls back to a relative path.
     */
    private void copyFirmwareAsset(String file){
        String firmwareDir = null;
        try {
            firmwareDir = getDataDir(getActivity()) + "/firmwarefiles";
            File firmwareFiles = new File(firmwareDir);
            // Set before the folder exists, so it points to the intended folder even if mkdir does
            // not create it.
            RfidApplication.firmwareFolder = firmwareDir;
            if (!firmwareFiles.exists()){
                firmwareFiles.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AssetManager assetManager = getResources().getAssets();
        InputStream inputStream;
        try {
            // The asset is opened by RfidApplication.firmwareFileName, while the output file is
            // named by the parameter; prepareFirmwareFiles passes that same field, so the two
            // match there.
            inputStream = assetManager.open(RfidApplication.firmwareFileName);
            File dataFile = new File(firmwareDir, file);
            // A write failure leaves a partial file in place.
            OutputStream output = new FileOutputStream(dataFile);
            copyStream(inputStream, output);
            output.close();
            inputStream.close();
            // Set only after a full copy; on IOException cacheDirectory keeps its earlier value.
            RfidApplication.cacheDirectory = dataFile;
        } catch(IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * The dialog cannot be dismissed, so the user must choose. Cancel clears sessionActive so that
     * onResume stops asking again.
     */
    public void confirmRecoveryUpdate(){
        AlertDialog.Builder build = new AlertDialog.Builder(activity);
        build.setMessage("Do you want to continue firmware update?").setTitle("NGE Recovery Mode");
        build.setCancelable(false);
        build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog1, int id) {
                prepareFirmwareFiles();
                startUpdate();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog12, int id) {
                RfidApplication.sessionActive = false;
            }
        });
        AlertDialog alert = build.create();
        alert.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        RfidApplication.firmwareFileName = "";
        RfidApplication.firmwareFolder = "";
        View view =  inflater.inflate(R.layout.firmware_fragment, group, false);
        selectedFileView = (TextView)view.findViewById(R.id.selected_filetextview);
        fileNameView = (TextView)view.findViewById(R.id.textView_filename);
        filePickButton = (ImageView)view.findViewById(R.id.button_file);
        filePickButton.setOnClickListener(this);
        updateButton = (Button)view.findViewById(R.id.button);
        updateButton.setEnabled(true);
        updateButton.setVisibility(View.VISIBLE);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// scanningEnabled ends up equal to the recovery checkbox state: true selects the
				// recovery path below and false the normal path.
				RfidApplication.scanningEnabled=false;
				if(recoveryCheckBox.isChecked()){
					RfidApplication.scanningEnabled = true;
				}
                // The normal path needs the reader attached and no bound client. The battery check
                // uses <=, so a charge equal to batteryWarnLevel is refused, and it is skipped
                // while firmwareFileName is still "" (before the text views are read below).
                if(!RfidApplication.scanningEnabled){
                    if(RfidApplication.readerAttachState != READER_ATTACHED.ordinal()) {
                        Toast.makeText(activity, "Please check if reader connected", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(RfidApplication.serviceState == SERVICE_BOUND.ordinal()) {
                        Toast.makeText(activity, "Operation not allow when client is connected.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if(RfidApplication.batteryCharge <= RfidApplication.batteryWarnLevel && !RfidApplication.firmwareFileName.equals("")){
                        Toast.makeText(activity, "No sufficient charge on battery to update firmware. Please charge the battery.", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                updateButton.setEnabled(false);
                // Every early return below is followed by the timer re-enabling the button one
                // second later, as long as the fragment is still attached.
                disableUpdateButtonBriefly();
                // This overwrites firmwareFileName and firmwareFolder with whatever the two text views
                // show. An empty view makes firmwareFileName "", and the checks below treat that as
                // "no file chosen".
                RfidApplication.firmwareFileName = selectedFileView.getText().toString();
                RfidApplication.firmwareFolder = fileNameView.getText().toString();
                if(!RfidApplication.scanningEnabled){
                    if(RfidApplication.readerAttachState != READER_ATTACHED.ordinal()) {
                        Toast.makeText(activity,"Please check if reader is connected", Toast.LENGTH_SHORT).show();
                        updateButton.setEnabled(true);
                        updateButton.setVisibility(android.view.View.VISIBLE);
                        return;
                    } else {
                        // With an empty name during an active recovery session, the session is
                        // ended so that onResume will not prompt again.
                        if(RfidApplication.firmwareFileName.equals("")){
                            if(RfidApplication.sessionActive){
                                Toast.makeText(activity, "No file found to update NGE", Toast.LENGTH_LONG).show();
                                RfidApplication.sessionActive = false;
                                return;
                            }
                            Toast.makeText(activity, "Please select a file ", Toast.LENGTH_LONG).show();
                            return;
                        }else{
                            // The reader is reset before the extension is checked, so an
                            // unrecognised file still triggers a reset before the toast.
                            updater.resetReader();
                            // Mapping: ".zip" sends message 4; ".DAT", ".SCNPLG", ".scnplg",
                            // ".RFD" and ".rfd" send message 1. The match is case-sensitive, so
                            // "fw.dat" or "fw.Zip" ends at the invalid-file toast.
                            if(RfidApplication.firmwareFileName.endsWith(".zip")){
                                updater.getHandler().sendEmptyMessage(4);
                                updateButton.setVisibility(View.INVISIBLE);
                                return;
                            }
                            if(RfidApplication.firmwareFileName.endsWith(".DAT") || RfidApplication.firmwareFileName.endsWith(".SCNPLG")
                                    || RfidApplication.firmwareFileName.endsWith(".scnplg") || (RfidApplication.firmwareFileName.endsWith(".RFD") || (RfidApplication.firmwareFileName.endsWith(".rfd")))){
                                updater.getHandler().sendEmptyMessage(1);
                                updateButton.setVisibility(View.INVISIBLE);
                                return;
                            }else {
                                Toast.makeText(activity,"Please select a valid file!", Toast.LENGTH_SHORT).show();
                                RfidApplication.setNotificationShown(false);
                                return;
                            }

                        }
                    }
                }else {
                    if(RfidApplication.firmwareFileName.equals("")){
                        Toast.makeText(activity,"Please select a file!", Toast.LENGTH_SHORT).show();
                        RfidApplication.setNotificationShown(false);
                        return;
                    }else {
                        // The recovery path accepts any name containing "SAADX" (case-sensitive),
                        // marks attachStatus as attached and sends message 8, with no reader,
                        // service or battery check.
                        if(RfidApplication.firmwareFileName.contains("SAADX")){
                            updateButton.setVisibility(View.INVISIBLE);
							RfidApplication.attachStatus = "ATTACHED";
                            updater.getHandler().sendEmptyMessage(8);
                            return;
                        }else {
                            Toast.makeText(activity,"Please select a valid file!", Toast.LENGTH_SHORT).show();
                            RfidApplication.setNotificationShown(false);
                            return;
                        }
                    }
                }
            }
        });

        recoveryCheckBox = (CheckBox)view.findViewById(R.id.checkBoxRecovery);

        // Checking the box opens a dialog that cannot be dismissed. Cancel unchecks the box, which
        // runs this listener again with isChecked false and so calls exitRecoveryMode. Both
        // branches cast the host to MainActivity.
        recoveryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Please make sure device is in Recovery Mode!\nIf not update could fail. \n\nDo you want to continue?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
									((MainActivity)activity).enterRecoveryMode();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    recoveryCheckBox.setChecked(false);
                                }
                            })
                            .setCancelable(false);
                    builder.create();
                    builder.show();
                }else{
					((MainActivity)activity).exitRecoveryMode();
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one used in onClick to launch FilePicker.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e("data",String.valueOf(data));
                // result will be stored in data.
                RfidApplication.firmwareFileName = data.getStringExtra("GetFileName");
                // A "/" is always appended; if the "GetPath" extra is absent, getStringExtra
                // returns null and the folder becomes "null/".
                RfidApplication.firmwareFolder = data.getStringExtra("GetPath") + "/";
                selectedFileView.setText(RfidApplication.firmwareFileName);
                fileNameView.setText(RfidApplication.firmwareFolder);
            }
        }
    }

    @Override
    public void onAttach(Activity host) {
        super.onAttach(host);
        // Only the first host is kept; because onDetach clears the field, a later attach stores
        // the new host.
        if (activity == null) {
            activity = host;
        }
    }

    /**
     * Used by the recovery confirmation. Unlike the click handler it does not check the service
     * state or the battery, sends message 5 for ".SCNPLG"/".scnplg", and for any other extension
     * (including ".rfd") returns silently after the reader reset.
     */
    public void startUpdate(){
        if(RfidApplication.readerAttachState == READER_ATTACHED.ordinal()) {

            if(!RfidApplication.firmwareFileName.equals("")) {

                disableUpdateButtonBriefly();
                updater.resetReader();
                if(RfidApplication.firmwareFileName.endsWith(".zip")){
                    updater.getHandler().sendEmptyMessage(4);
                }else if(RfidApplication.firmwareFileName.endsWith(".DAT")){
                    updater.getHandler().sendEmptyMessage(1);
                }else if(RfidApplication.firmwareFileName.endsWith(".SCNPLG") || RfidApplication.firmwareFileName.endsWith(".scnplg")){
                    updater.getHandler().sendEmptyMessage(5);
                }else {
                    return;
                }
            }else{
                Toast.makeText(activity, "Please select a file ", Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(activity, "Please check if reader is connected", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Selects the last asset whose name ends in ".DAT", deletes any cached ".DAT" files, and then
     * copies the selected asset into the firmwarefiles folder. If no asset matches, firmwareFileName
     * keeps its previous value.
     */
    public void prepareFirmwareFiles(){

        AssetManager assetManager = getResources().getAssets();
        try {
            String[] files = assetManager.list("");
            List<String> files1 = Arrays.asList(files);
            for (int i = 0; i < files1.size();i++){
                // The loop keeps the last match in the order assetManager.list returns: for
                // ["a.DAT", "b.DAT"] it picks "b.DAT".
                if (files1.get(i).endsWith(".DAT")) {
                    RfidApplication.firmwareFileName = files1.get(i);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            String dataDir = getDataDir(getActivity());
            File firmwareFiles = new File(dataDir + "/firmwarefiles");
            // listFiles returns null if the folder does not exist; the resulting
            // NullPointerException is caught by the broad catch, so the copy below still runs.
            for (File f : firmwareFiles.listFiles()) {
                // contains rather than endsWith, so a name such as "x.DAT.bak" is also deleted.
                if (f.getName().toString().contains(".DAT")) {
                    f.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        copyFirmwareAsset(RfidApplication.firmwareFileName);
    }

    /**
     * Passes reader data to the updater; it is a no-op until onCreate has created the updater.
     */
    public void forwardToUpdater(String data)
    {
        if(updater != null)
        {
            updater.handleReaderData(data);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so activity is already set here. The main looper makes
        // handler messages run on the UI thread.
        updater = new FirmwareUpdateHandler(activity, Looper.getMainLooper());
    }

    @Override
    public void onStart() {
        super.onStart();
        RfidApplication.currentWindow = getActivity().getWindow();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The confirmation shows on every resume while sessionActive stays true, and that is until
        // the user picks Cancel.
        if(RfidApplication.sessionActive){
            confirmRecoveryUpdate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending re-enable tasks from firing after the fragment is gone.
        timer.cancel();
    }

    @Override
    public void onClick(View v) {
        // Only filePickButton registers this listener; the result comes back through
        // onActivityResult with code 1.
        Intent intent = new Intent(activity, FilePicker.class);
        startActivityForResult(intent, 1);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
