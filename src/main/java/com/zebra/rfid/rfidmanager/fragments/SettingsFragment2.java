/*
 * Builds a settings screen of six switches whose states are stored as "ON"/"OFF" strings in the
 * private "Switch" preferences file and mirrored into static flags on RfidApplication.
 * onCreateView reads every stored state first. For each of the five dependent switches it then
 * sets the checked state, attaches a listener that writes both the flag and the preference, and
 * syncs the flag once by hand. The master notification switch gates the other five: it changes
 * only whether they are enabled, never their checked state or their stored values. Two text views
 * act as buttons that swap other fragments into the activity's frame_layout with back-stack
 * entries.
 */
package com.zebra.rfid.rfidmanager.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zebra.rfid.rfidmanager.R;
import com.zebra.rfid.rfidmanager.RFIDService;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;

public class SettingsFragment2 extends Fragment {
    /**
     * settingSwitch is the master control; the other five are the dependent switches that
     * enableControls and disableControls toggle.
     */
    Switch settingSwitch, batterySwitch, batteryBeepSwitch,tempSwitch, readerSwitch, autoUpdateSwitch;
    /**
     * Filled once per onCreateView from the "Switch" preferences. Each holds "ON", "OFF" or the
     * literal string "null" when the key was never written, so the equalsIgnoreCase calls below
     * never see a Java null.
     */
    String notificationState, batteryState, beepState, tempState, attachState, firmwareState;
    Context context;
    /**
     * Opened in onCreateView and used by every listener; all keys in this file are written through
     * it, and the firmware key is also copied to the default preferences.
     */
    SharedPreferences prefs;
    String onText = "Switch is ON";
    String offText = "Switch is OFF";

    /**
     * Plain text views given click listeners that open other fragments.
     */
    TextView resetReaderButton, resetFactoryButton;

    public static SettingsFragment2 newInstance() {
        SettingsFragment2 fragment = new SettingsFragment2();
        return fragment;
    }

    /**
     * Greys out the five dependent switches without touching settingSwitch, their checked state,
     * their stored values or the RfidApplication flags, so a dependent setting keeps its last
     * value while disabled. All five views must already be found, or this throws a
     * NullPointerException.
     */
    private void disableControls() {
        batterySwitch.setEnabled(false);
        batteryBeepSwitch.setEnabled(false);
        tempSwitch.setEnabled(false);
        readerSwitch.setEnabled(false);
        autoUpdateSwitch.setEnabled(false);
    }

    /**
     * Mirror of disableControls with the same precondition; re-enabling shows the switches exactly
     * as they were left.
     */
    private void enableControls() {
        batterySwitch.setEnabled(true);
        batteryBeepSwitch.setEnabled(true);
        tempSwitch.setEnabled(true);
        readerSwitch.setEnabled(true);
        autoUpdateSwitch.setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        // Because this is read on each view creation, a value a listener writes is what the switch
        // shows the next time the screen is built.
        prefs = getActivity().getSharedPreferences("Switch", Context.MODE_PRIVATE);
        notificationState = prefs.getString("STATE_NOTIFICATION_CONTROL", "null");
        batteryState = prefs.getString("STATE_BATTERY", "null");
        beepState = prefs.getString("BATTERYBEEPSTATE_SERVICE", "null");
        tempState = prefs.getString("STATE_TEMPERATURE", "null");
        attachState = prefs.getString("STATE_ATTACHDETACH", "null");
        firmwareState = prefs.getString("STATE_FIRMWAREUPDATE", "null");

        Log.d("", batteryState+tempState+attachState+beepState);
        context = view.getContext();
        settingSwitch = (Switch) view.findViewById(R.id.setting_switch);
        // The master switch defaults to on: a missing key (read as "null") or "ON" checks it, and
        // anything else, such as "OFF", leaves it unchecked.
        if(notificationState.equalsIgnoreCase("null") || notificationState.equalsIgnoreCase("ON")){
            // setChecked runs before the listener is attached, so restoring the saved state here
            // opens no dialog and writes nothing.
            settingSwitch.setChecked(true);
        }else {
            settingSwitch.setChecked(false);
        }
        settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on asks for confirmation before enabling; turning it off
                // takes effect at once with no dialog.
                if(isChecked){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle("Would you like to Enable Controls");
                    // The dialog cannot be dismissed by Back or an outside tap, so one of the two
                    // buttons always settles both the switch and the stored value.
                    alertDialogBuilder.setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    enableControls();
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("STATE_NOTIFICATION_CONTROL", "ON");
                                    editor.apply();

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // Unchecking from code fires this same listener again with
                                    // isChecked false, which runs the else branch below. The
                                    // following lines then disable the controls and write "OFF" as
                                    // well, giving the same end state.
                                    settingSwitch.setChecked(false);
                                    disableControls();
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("STATE_NOTIFICATION_CONTROL", "OFF");
                                    editor.apply();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }else{
                    // Only availability changes here; the dependent switches keep their checked
                    // state and their RfidApplication flags.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("STATE_NOTIFICATION_CONTROL", "OFF");
                    editor.apply();
                    batteryBeepSwitch.setEnabled(false);
                    batterySwitch.setEnabled(false);
                    tempSwitch.setEnabled(false);
                    readerSwitch.setEnabled(false);
                    autoUpdateSwitch.setEnabled(false);
                }
            }

        });

        //Enable/Disable Battery Notification Control Logic
        batterySwitch = (Switch) view.findViewById(R.id.enablebattery_switch);
        // Unlike the master switch, a dependent switch is on only when "ON" was stored; a missing
        // key leaves it off.
        if(batteryState.equalsIgnoreCase("ON")){ batterySwitch.setChecked(true);
        }else{
            batterySwitch.setChecked(false);
        }
        batterySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle updates the static flag at once and persists the value, so the two
                // stay in step while this view exists.
                if (isChecked) {
                    RfidApplication.batteryEnabled = true;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("STATE_BATTERY", "ON");
                    editor.apply();

                }else{
                    RfidApplication.batteryEnabled = false;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("STATE_BATTERY", "OFF");
                    editor.apply();
                }
            }
        });
        // The listener was attached after setChecked and never fired for the restored state.
        // Without this sync the flag would keep whatever value it had before the screen opened.
        if (batterySwitch.isChecked()) {
            RfidApplication.batteryEnabled = true;
        } else {
            RfidApplication.batteryEnabled = false;
        }

        //Battery Beep Notification Setting
        batteryBeepSwitch = (Switch) view.findViewById(R.id.batterybeepnotification_switch);
        // Same restore, listen and sync order as the battery switch, using key
        // "BATTERYBEEPSTATE_SERVICE" and RfidApplication.batteryBeepEnabled.
        if(beepState.equalsIgnoreCase("ON")){ batteryBeepSwitch.setChecked(true);
        }else{
            batteryBeepSwitch.setChecked(false);
        }
        batteryBeepSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    RfidApplication.batteryBeepEnabled = true;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("BATTERYBEEPSTATE_SERVICE", "ON");
                    editor.apply();

                }else{
                    RfidApplication.batteryBeepEnabled = false;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("BATTERYBEEPSTATE_SERVICE", "OFF");
                    editor.apply();
                }
            }
        });
        if (batteryBeepSwitch.isChecked()) {
            RfidApplication.batteryBeepEnabled = true;
        } else {
            RfidApplication.batteryBeepEnabled = false;
        }

        //Enable TempControl Notification Control Logic
        tempSwitch = (Switch) view.findViewById(R.id.temp_switch);
        // Same pattern again, using key "STATE_TEMPERATURE" and
        // RfidApplication.temperatureEnabled.
        if(tempState.equalsIgnoreCase("ON")){ tempSwitch.setChecked(true);
        }else{
            tempSwitch.setChecked(false);
        }
        tempSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    RfidApplication.temperatureEnabled = true;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("STATE_TEMPERATURE", "ON");
                    editor.apply();

                }else{
                    RfidApplication.temperatureEnabled = false;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("STATE_TEMPERATURE", "OFF");
                    editor.apply();
                }
            }
        });
        if (tempSwitch.isChecked()) {
            RfidApplication.temperatureEnabled = true;
        } else {
            RfidApplication.temperatureEnabled = false;
        }

        //AttachDetach Notification Control Logic
        readerSwitch = (Switch) view.findViewById(R.id.readerswitch_switch);
        // Same pattern again, using key "STATE_ATTACHDETACH" and
        // RfidApplication.attachDetachEnabled.
        if(attachState.equalsIgnoreCase("ON")){ readerSwitch.setChecked(true);
        }else{
            readerSwitch.setChecked(false);
        }
        readerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    RfidApplication.attachDetachEnabled = true;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("STATE_ATTACHDETACH", "ON");
                    editor.apply();

                }else{
                    RfidApplication.attachDetachEnabled = false;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("STATE_ATTACHDETACH", "OFF");
                    editor.apply();

                }
            }
        });
        if(readerSwitch.isChecked()){RfidApplication.attachDetachEnabled = true;
        }else{ RfidApplication.attachDetachEnabled = false;
        }

        //AutoFirmwareUpdate Notification Control Logic
        autoUpdateSwitch = (Switch) view.findViewById(R.id.autoUpdate_switch);
        // The firmware switch sets its flag inside this restore branch and again after its
        // listener is attached, both times to the same value.
        if(firmwareState.equalsIgnoreCase("ON")){
            autoUpdateSwitch.setChecked(true);
            RfidApplication.firmwareUpdateEnabled = true;
        }else{
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(RFIDService.appContext);
            autoUpdateSwitch.setChecked(false);
            RfidApplication.firmwareUpdateEnabled = false;}
        autoUpdateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(RFIDService.appContext);
                if (isChecked) {

                    RfidApplication.firmwareUpdateEnabled = true;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("STATE_FIRMWAREUPDATE", "ON");
                    editor.apply();
                    editor.commit();
                    // The same "STATE_FIRMWAREUPDATE" value is also committed to the default
                    // shared preferences of RFIDService.appContext, so this listener writes the
                    // setting to two stores.
                    sharedPref.edit().putString("STATE_FIRMWAREUPDATE","ON").commit();
                } else {

                    RfidApplication.firmwareUpdateEnabled = false;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("STATE_FIRMWAREUPDATE", "OFF");
                    editor.apply();
                    editor.commit();
                    sharedPref.edit().putString("STATE_FIRMWAREUPDATE","OFF").commit();
                }

            }

        });
        if(autoUpdateSwitch.isChecked()) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(RFIDService.appContext);
            RfidApplication.firmwareUpdateEnabled = true;
        }else{
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(RFIDService.appContext);

            RfidApplication.firmwareUpdateEnabled = false;}


        resetReaderButton = (TextView)  view.findViewById(R.id.resetReaderButton);
        resetReaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces whatever is in frame_layout with a new RadioResetFragment;
                // addToBackStack lets Back return to this settings screen.
                FragmentTransaction transaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                transaction.replace(R.id.frame_layout, RadioResetFragment.newInstance());
                transaction.commit();
            }
        });

        resetFactoryButton = (TextView)  view.findViewById(R.id.resetFactoryDefaultButton);
        resetFactoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                // Same transaction pattern, showing SettingsFragment instead.
                transaction.replace(R.id.frame_layout, SettingsFragment.newInstance());
                transaction.commit();
            }
        });

        //Checking for the switch buttons consistency
        if (settingSwitch.isChecked()) {
            // Runs last because the dependent switches are looked up only above this point. It
            // applies the master state to their enabled flags on every view creation. For example,
            // a stored "OFF" leaves all five greyed out, while each still shows its own saved
            // on/off state.
            enableControls();
        } else {
            disableControls();
        }
        return (view);
    }
}
