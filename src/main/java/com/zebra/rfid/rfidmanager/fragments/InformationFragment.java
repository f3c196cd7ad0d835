/*
 * Shows NGE and reader details read from RfidApplication.settings, stored under the "NGE" key and
 * under the deviceType key, along with a fixed app version string. When the NGE entry is empty and
 * the service is unbound, it asks for it by sending a GetVersion command through MainActivity.
 * updateInfo later refreshes the labels on the UI thread, and onReaderStateChanged blanks them
 * when the reader detaches. hostActivity is held from onAttach to onDetach.
 */
package com.zebra.rfid.rfidmanager.fragments;

import static com.zebra.rfid.api3.ConnectionState.READER_DETACHED;
import static com.zebra.rfid.api3.ConnectionState.SERVICE_UNBOUND;
import static com.zebra.rfid.rfidmanager.appstate.RfidApplication.deviceType;
import static com.zebra.rfid.rfidmanager.appstate.RfidApplication.readerAttachState;
import static com.zebra.rfid.rfidmanager.appstate.RfidApplication.serviceState;
import static com.zebra.rfid.rfidmanager.appstate.RfidApplication.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zebra.command.CommandCodec;
import com.zebra.command.GetVersion;
import com.zebra.rfid.rfidmanager.MainActivity;
import com.zebra.rfid.rfidmanager.R;

public class InformationFragment extends Fragment {


    Activity hostActivity = null;
    TextView ngeTextView, readerTextView, versionView;

    public static InformationFragment newInstance() {
        return new InformationFragment();
    }

    /**
     * Sends only when serviceState equals SERVICE_UNBOUND.a(). The command is encoded by
     * CommandCodec.format and sent through the host, which is cast to MainActivity.
     */
    private void sendServiceStatus(){
        if(serviceState == SERVICE_UNBOUND.a()){
            GetVersion data = new GetVersion();
            ((MainActivity)hostActivity).sendCommand(CommandCodec.format(data));
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.information_fragment, group, false);
        ngeTextView = (TextView)view.findViewById(R.id.textView23);
        readerTextView = (TextView)view.findViewById(R.id.textView20);
        versionView = (TextView)view.findViewById(R.id.textView25);
        // A detached reader gets blank labels. Otherwise a non-empty NGE value is shown, an empty
        // one triggers a version request, and a missing key leaves the label untouched.
        if(readerAttachState == READER_DETACHED.ordinal()){
            onReaderStateChanged(readerAttachState);
        }else {
            if (settings.containsKey("NGE")) {
                if (!settings.get("NGE").equalsIgnoreCase("")) {
                    ngeTextView.setText(settings.get("NGE"));
                } else {
                    sendServiceStatus();
                }
            }
            if (settings.containsKey(deviceType)) {
                readerTextView.setText(settings.get(deviceType));
            }
        }
        versionView.setText("1.0.8.5");
        return view;
    }

    @Override
    public void onAttach(Activity host) {
        super.onAttach(host);
        if (hostActivity == null) {
            hostActivity = host;
        }
    }

    /**
     * Does nothing while detached (getActivity null); settings is read when the Runnable runs, not
     * when it is posted.
     */
    public void updateInfo( String versionInfo){
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (settings.containsKey("NGE")) {
                            ngeTextView.setText(settings.get("NGE"));
                        }
                        if (settings.containsKey(deviceType)) {
                            readerTextView.setText(settings.get(deviceType));
                        }
                        versionView.setText("1.0.8.5");
                    }
                });
            }
    }

    /**
     * The null checks cover calls made before onCreateView has bound the views; a state other than
     * READER_DETACHED changes nothing.
     */
    public void onReaderStateChanged(final int state){
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(state == READER_DETACHED.ordinal()){
                    if(ngeTextView != null){
                        ngeTextView.setText("");
                    }
                    if(readerTextView != null){
                        readerTextView.setText("");
                    }
                }
            }
        });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onReaderStateChanged and sendServiceStatus cannot reach a host that has
        // gone.
        hostActivity = null;
    }
}
