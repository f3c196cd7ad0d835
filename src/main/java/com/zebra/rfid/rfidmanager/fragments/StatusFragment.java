/*
 * Keeps the status views in step with static state held in RfidApplication and
 * ResponseDispatcher.region. Reader and service states are integers compared against
 * ConnectionState ordinals. onStatusEvent, onEvent and onResume read them and rewrite the labels,
 * calling resetStatus to blank the battery, warning and region when the reader goes away or the
 * service becomes bound. Battery handling copies each BatteryEvent into RfidApplication and raises
 * a low or critical alert through checkBatteryLevel once, until the batteryAlertShown latch is
 * cleared. Several paths cast the stored activity to MainActivity to send commands, connect or
 * reset the reader, and refresh status.
 */
package com.zebra.rfid.rfidmanager.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zebra.command.CommandCodec;
import com.zebra.command.GetRegion;
import com.zebra.rfid.rfidmanager.MainActivity;
import com.zebra.rfid.rfidmanager.NotificationHelper;
import com.zebra.rfid.rfidmanager.R;
import com.zebra.rfid.rfidmanager.ResponseDispatcher;
import com.zebra.rfid.rfidmanager.RegulatorySettingsFragment;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;

/**
 * Status screen showing region, battery, warnings, reader attach state and service bind
 * state, driven by events from the activity.
 */
public class StatusFragment extends Fragment {

    Context context;
    /**
     * Created in onCreateView. onStatusEvent checks statusView and serviceView for null because
     * activity is set in onAttach, before these views exist; the other handlers use the views
     * directly.
     */
    TextView countryView, batteryPercentView, chargingView, warningView, statusView, serviceView;
    /**
     * Set once on attach and cleared in onDetach(). Event callbacks check it for null and return without
     * doing anything when the fragment is detached.
     */
    Activity activity = null;

    public static StatusFragment newInstance() {
        StatusFragment fragment = new StatusFragment();
        return fragment;
    }
    /**
     * Builds a GetRegion command for the given region, encodes it with CommandCodec.format and
     * hands the result to MainActivity.sendToReader. It needs an attached MainActivity host, since
     * activity is cast without a check.
     */
    private void sendCommand(String country) {
        GetRegion command = new GetRegion();
        command.setRegion(country);
        ((MainActivity) activity).sendToReader(CommandCodec.format(command));
    }
    /**
     * The warning text comes from RfidApplication.chargingSource: a cause without "User" is shown
     * after "Warning : ", and any cause containing "User" shows "Warning : None". The update is
     * posted to the UI thread and nothing happens while the fragment is detached.
     */
    private void showTemperatureWarning(String message){
        if(activity==null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!RfidApplication.chargingSource.contains("User")){
                    warningView.setText("Warning : " + RfidApplication.chargingSource);
                }else{
                    warningView.setText("Warning : None");
                }
            }
        });
    }
    /**
     * serviceBounding true means only the service was bound. The activity's reader info and the
     * batteryAlertShown flag are then kept. Every other case clears them.
     */
    private void resetStatus(boolean serviceBounding) {
        if(!serviceBounding){
            ((MainActivity) activity).clearReaderInfo();
        }

        batteryPercentView.setText("");
        chargingView.setText("");

        //Clearing the region
        ResponseDispatcher.region = "";
        // The region was just cleared, so the else branch always writes an empty label. When the
        // service is bound the label instead reads "Region Not Available " in gray, for example
        // after resetStatus(true) from a SERVICE_BOUND event.
        if (RfidApplication.serviceState == com.zebra.rfid.api3.ConnectionState.SERVICE_BOUND.ordinal()) {
            countryView.setText("Region Not Available ");
            countryView.setTextColor(Color.GRAY);
        } else {
            countryView.setText(ResponseDispatcher.region);
        }

        warningView.setText("Warning : None");
        if(!serviceBounding) {
            RfidApplication.batteryAlertShown = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_fragment, container, false);
        context = view.getContext();

        //Attaching the region to its view
        countryView = (TextView) view.findViewById(R.id.countryname);
        // Shows whatever region was last stored, which is empty after any resetStatus until a
        // "setregulatory" event rewrites the label.
        countryView.setText(ResponseDispatcher.region);
        countryView.setTextColor(0xFF2E86C1);

        //region Regulatory Button for updating region

        Button button = (Button) view.findViewById(R.id.buttonRegulatory);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The regulatory screen opens only when serviceState equals SERVICE_UNBOUND.a()
                // and operationBound is set. It first sends the current region as a GetRegion
                // command, then replaces frame_layout with RegulatorySettingsFragment under the
                // tag "ContentFragment". Every other case only shows a toast.
                if (RfidApplication.serviceState == com.zebra.rfid.api3.ConnectionState.SERVICE_UNBOUND.a()) {

                    if (RfidApplication.operationBound) {
                        sendCommand(ResponseDispatcher.region);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.addToBackStack(null);
                        transaction.replace(R.id.frame_layout, RegulatorySettingsFragment.newInstance(), "ContentFragment");
                        transaction.commit();
                    } else {
                        Toast.makeText(getActivity(), R.string.update_operation_not_allowed, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.bound_operation_not_allowed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        //endregion

        //Binding Battery Percent Value
        batteryPercentView = (TextView) view.findViewById(R.id.percentbattery);
        // For example, a batteryCharge of 57 shows "57%".
        batteryPercentView.setText(RfidApplication.batteryCharge + "%");

        //Binding Charging Status Value
        chargingView = (TextView) view.findViewById(R.id.textView37);
        chargingView.setText("" + RfidApplication.batteryStatus);

        //Binding Warning Display Value
        warningView = (TextView) view.findViewById(R.id.textView27);
        // A charging source without "User" takes priority over the level. Otherwise the level
        // picks the text: 15 or 20 gives "Battery level low", 10 or 3 gives "Battery level
        // critical", and 0 or 21 gives "Warning : None".
        if(!RfidApplication.chargingSource.contains("User")){
            warningView.setText("Warning : " + RfidApplication.chargingSource);
        }else{
            if(RfidApplication.batteryCharge <= 20 && RfidApplication.batteryCharge != 0) {
                if (RfidApplication.batteryCharge > 10) {
                    warningView.setText("Warning : Battery level low");
                } else {
                    warningView.setText("Warning : Battery level critical");
                }
            }else{
                warningView.setText("Warning : None");
            }
        }

        statusView = (TextView) view.findViewById(R.id.textstatus);
        serviceView = (TextView) view.findViewById(R.id.textservice);
        return view;
    }

    /**
     * Posts to the UI thread and returns silently while detached. The reader block and the service
     * block are tested separately, but each status matches a single ordinal, so one call updates
     * at most one of the two labels.
     */
    public void onStatusEvent(final int status, final String txt){

        if (activity!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (statusView != null) {
                        if (status == com.zebra.rfid.api3.ConnectionState.READER_DETACHED.ordinal()) {
                            statusView.setText(R.string.reader_detach);
                            statusView.setTextColor(Color.DKGRAY);
                            resetStatus(false);
                        } else if ((status == com.zebra.rfid.api3.ConnectionState.READER_ATTACHED.ordinal()) || (status == com.zebra.rfid.api3.ConnectionState.READER_ATTACHED_NOT_CONNECTED.ordinal())) {

                            statusView.setText(R.string.reader_attach);
                            statusView.setTextColor(0xFF2ECC71);
                            if (status == com.zebra.rfid.api3.ConnectionState.READER_ATTACHED_NOT_CONNECTED.ordinal()) {
                                resetStatus(false);
                                // The connect decision reads RfidApplication.readerAttachState
                                // rather than this status. connect(0) is called only if that
                                // static state is READER_ATTACHED and operationBound is false.
                                if (!RfidApplication.operationBound && (RfidApplication.readerAttachState == com.zebra.rfid.api3.ConnectionState.READER_ATTACHED.ordinal())) {
                                    ((MainActivity) activity).readerController.connect(0);
                                }
                            }
                        }
                    }
                    if (serviceView != null) {
                        if (status == com.zebra.rfid.api3.ConnectionState.SERVICE_UNBOUND.ordinal()) {
                            serviceView.setText(R.string.service_unbound);
                        } else {
                            if (status == com.zebra.rfid.api3.ConnectionState.SERVICE_BOUND.ordinal()) {
                                serviceView.setText(R.string.service_bound);
                                // Passing true keeps the reader info and the battery alert latch;
                                // only the views and the region are cleared.
                                resetStatus(true);
                            }
                        }
                    }

                }
            });
        }
    }

    @Override
    public void onAttach(Activity host) {
        super.onAttach(host);
        if(activity==null)
            activity = host;
    }

    /**
     * Acts only while serviceState is SERVICE_UNBOUND and a BatteryEvent is stored. It copies the
     * level, cause and charging flag into RfidApplication before refreshing the labels, so
     * onCreateView shows the latest values when the view is rebuilt.
     */
    public void onBatteryEvent(String eventName) {
        if (activity!=null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (RfidApplication.batteryEvent!= null) {
                        if(RfidApplication.serviceState == com.zebra.rfid.api3.ConnectionState.SERVICE_UNBOUND.ordinal()){
                            RfidApplication.batteryCharge = RfidApplication.batteryEvent.level;
                            RfidApplication.chargingSource = RfidApplication.batteryEvent.cause;
                            RfidApplication.batteryStatus = (RfidApplication.batteryEvent.charging ? "Charging" : "Discharging");
                            batteryPercentView.setText(RfidApplication.batteryEvent.level + "%");
                            chargingView.setText("" + RfidApplication.batteryStatus);
                            if (!RfidApplication.chargingSource.contains("User")) {
                                warningView.setText("Warning : " + RfidApplication.chargingSource);
                            }else {
                            // Only a battery warning is cleared when the level recovers. At level
                            // 25, "Warning : Battery level low" becomes "Warning : None", while a
                            // level of 15 leaves the text for checkBatteryLevel to set.
                            if ((RfidApplication.batteryEvent.level > 20) && warningView.getText().toString().contains("Battery")) {
                                    warningView.setText("Warning : None");
                            }
                            }
                            // batteryAlertShown is used as a one-shot latch here. The low or
                            // critical alert fires once until resetStatus(false) clears the flag.
                            if (RfidApplication.batteryCharge <= 20 && !RfidApplication.batteryAlertShown) {
                                RfidApplication.batteryAlertShown = true;
                                checkBatteryLevel(RfidApplication.batteryEvent.level);
                            }
                        }
                    }
                }
            });
        }
    }



    /**
     * Matches by substring, so an event name containing several keys runs each matching handler in
     * the order shown. The region update reads ResponseDispatcher.region when the UI thread runs
     * it, not when the event arrives.
     */
    public void onEvent(String eventName)
    {
        if(eventName.contains("setregulatory")) {

            if (activity!=null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countryView.setText(ResponseDispatcher.region);
                        countryView.setTextColor(0xFF2E86C1);
                    }
                });
            }
        }
        if(eventName.contains("BatteryEvent")){
            onBatteryEvent(eventName);
        }
        if(eventName.contains("TemperatureEvent")){
           showTemperatureWarning(eventName);
        }
    }

    /**
     * Above 10 counts as low and anything else as critical, so 15 gives low and 10 gives critical.
     * With batteryEnabled set, a running operation gets only a short toast; otherwise the stored
     * event's cause is overwritten with the alert text and a notification is shown through
     * NotificationHelper. It is called from onBatteryEvent on the UI thread, which the view and
     * toast calls need.
     */
    public void checkBatteryLevel(int chargelevel){
        if (chargelevel > 10){
            warningView.setText("Warning : Battery level low");
            if(RfidApplication.batteryEnabled) {
                if (RfidApplication.getOperationInProgress()) {
                    Toast.makeText(getActivity(), "Battery level low", Toast.LENGTH_SHORT).show();
                } else {
                    RfidApplication.batteryEvent.cause = "Battery level low";
                    NotificationHelper helper = new NotificationHelper(getActivity());
                    helper.showNotification("Battery level low");
                }
            }
        }else{
            warningView.setText("Warning : Battery level critical");
            if(RfidApplication.batteryEnabled) {
                if (RfidApplication.getOperationInProgress()) {
                    Toast.makeText(getActivity(), "Battery level critical", Toast.LENGTH_SHORT).show();
                } else {
                    RfidApplication.batteryEvent.cause = "Battery level critical";
                    NotificationHelper helper = new NotificationHelper(getActivity());
                    helper.showNotification("Battery level critical");
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Rebuilds every label from the static state rather than from earlier events, and assumes
     * onCreateView has already created the views.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (RfidApplication.readerAttachState == com.zebra.rfid.api3.ConnectionState.READER_DETACHED.ordinal())
        {
            statusView.setText(R.string.reader_detach);
            statusView.setTextColor(Color.DKGRAY);
            resetStatus(false);
        }
        if ((RfidApplication.readerAttachState == com.zebra.rfid.api3.ConnectionState.READER_ATTACHED.ordinal()) || (RfidApplication.readerAttachState == com.zebra.rfid.api3.ConnectionState.READER_ATTACHED_NOT_CONNECTED.ordinal())) {

            statusView.setText(R.string.reader_attach);
            statusView.setTextColor(0xFF2ECC71);
            if (RfidApplication.readerAttachState == com.zebra.rfid.api3.ConnectionState.READER_ATTACHED_NOT_CONNECTED.ordinal()) {
                resetStatus(false);
            }
        }

        if (RfidApplication.serviceState == com.zebra.rfid.api3.ConnectionState.SERVICE_UNBOUND.ordinal()) {
            serviceView.setText(R.string.service_unbound);
            // With the service unbound and the reader attached, connect(0) is tried first when
            // operationBound is false. Otherwise a pending reset runs, and pendingReset is cleared
            // so the next resume does not repeat it.
            if (!RfidApplication.operationBound && (RfidApplication.readerAttachState == com.zebra.rfid.api3.ConnectionState.READER_ATTACHED.ordinal())) {
                ((MainActivity) activity).readerController.connect(0);
            }else if(RfidApplication.pendingReset && (RfidApplication.readerAttachState == com.zebra.rfid.api3.ConnectionState.READER_ATTACHED.ordinal())){
                ((MainActivity) activity).readerController.reset();
                RfidApplication.pendingReset = false;
            }
        }

        if (RfidApplication.serviceState == com.zebra.rfid.api3.ConnectionState.SERVICE_BOUND.ordinal()) {
            serviceView.setText(R.string.service_bound);
            // A bound service blanks the battery and region views but, with true, keeps the reader
            // info and the alert latch.
            resetStatus(true);
        }

        // Rewrites the region label when it no longer contains the current region. For example
        // resetStatus may have set it to "Region Not Available ".
        if(!countryView.getText().toString().contains(ResponseDispatcher.region)) {
            countryView.setText(ResponseDispatcher.region);
            countryView.setTextColor(0xFF2E86C1);
        }
        ((MainActivity) activity).refreshStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
