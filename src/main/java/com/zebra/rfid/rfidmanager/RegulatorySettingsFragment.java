/*
 * Lets the user choose a regulatory region and, when the reader allows hopping, the channels to
 * enable, then sends a set-regulatory command through MainActivity. Selecting a region clears the
 * checkboxes and requests that region's details. A message containing ",," makes onMessageReceived
 * rebuild the checkboxes from ResponseDispatcher.regulatoryConfig. Apply compares the choice with
 * RfidApplication.regulatoryCommand and sends only when it detects a difference. A progress dialog
 * is shown until the status reply or a 6 s timer closes it, and an OK reply re-queries the current
 * settings and device info.
 */
package com.zebra.rfid.rfidmanager;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.zebra.command.Command;
import com.zebra.command.CommandCodec;
import com.zebra.command.CommandType;
import com.zebra.command.ConfigMode;
import com.zebra.command.GetDeviceInfo;
import com.zebra.command.GetRegion;
import com.zebra.command.SetRegulatoryCommand;
import com.zebra.command.StatusResponse;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;

/**
 * Regulatory Settings Fragment to configure and set the regulatory region options
 */
public class RegulatorySettingsFragment extends Fragment {
  View rootView;
  Spinner regionSpinner;
  Button applyButton;
  protected SaveSettingsDialog progressDialog;

  /**
   * Holds one CheckBox per supported channel; applyRegulatorySettings reads the checked state from
   * these children.
   */
  private LinearLayout channelLayout;
  /**
   * Comma-separated labels of the checked channels, rebuilt on each apply, e.g. "1,3,7".
   */
  private String selectedChannels;
  /**
   * Copied from hoppingConfigurable of the last config shown; it decides whether the boxes are
   * editable and whether channels go out with the command.
   */
  private boolean channelsEnabled;
  /**
   * Once set true it stays true across applies until an OK set-regulatory reply clears it.
   */
  private boolean canApply = false;
  Context context;


  public RegulatorySettingsFragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment RegulatorySettingsFragment.
   */
  public static RegulatorySettingsFragment newInstance() {
    RegulatorySettingsFragment fragment = new RegulatorySettingsFragment();
    return fragment;
  }

  /**
   * Requests the device info from the service
   */
  private void requestRegulatoryStatus() {
    GetDeviceInfo gsdi = new GetDeviceInfo();
    gsdi.setBattery(true);
    ((MainActivity) getActivity()).sendCommand(CommandCodec.format(gsdi));
  }

  /**
   * Retrieve region information for the region specified
   *
   * @param region
   */
  private void sendRegionRequest(String region) {
    GetRegion command = new GetRegion();
    command.setRegion(region);
    ((MainActivity) getActivity()).sendCommand(CommandCodec.format(command));
  }

  /**
   * Builds the checked channel list and sends the settings only when a difference has been found;
   * otherwise it shows a toast.
   */
  public void applyRegulatorySettings() {
    //Get channels that have been selected
    selectedChannels = "";
    //Only if region is updated

    if (regionSpinner.getSelectedItem() != null) {

      // Only CheckBox children count. Labels are joined with spaces, trimmed, and the spaces
      // become commas: checking 1, 3 and 7 gives "1 3 7 " and then "1,3,7".
      for (int i = 0; i < channelLayout.getChildCount(); i++) {
        if (channelLayout.getChildAt(i) instanceof CheckBox) {
          CheckBox startRadioBox = (CheckBox) channelLayout.getChildAt(i);
          if (startRadioBox.isChecked()) {
            selectedChannels += startRadioBox.getText() + " ";
          }
        }
      }
      selectedChannels = selectedChannels.trim();
      selectedChannels = selectedChannels.replaceAll(" ", ",");

      if (RfidApplication.regulatoryCommand != null && regionSpinner.getSelectedItem().toString().equalsIgnoreCase(RfidApplication.regulatoryCommand.getRegion())) {
        // The reader's own region counts as already set until its channels are shown.
        if (RfidApplication.regulatoryCommand.getEnabledChannels() != null && channelLayout.getChildCount() > 0) {
          // The reader's space-separated string is compared with the comma-joined one. For
          // example, reader "1 3 7" (5 chars) and selection "1,3,7" (5 chars) are the same length,
          // so the per-channel check below decides.
          if (RfidApplication.regulatoryCommand.getEnabledChannels().length() != selectedChannels.length()) {
            canApply = true;
          } else {
            for (String channel : selectedChannels.split(",")) {
              // Whole channels are matched in the reader's space-separated list, so "1" does not
              // match inside "11".
              if (!(" " + RfidApplication.regulatoryCommand.getEnabledChannels() + " ").contains(" " + channel + " ")) {
                canApply = true;
                break;
              }
            }
          }
        }
      } else {
        // A different region, or no known reader settings, always counts as a change.
        canApply = true;
      }
    }

    // With no region selected and canApply true nothing happens; when canApply is false the toast
    // appears whether or not a region is selected.
    if (regionSpinner.getSelectedItem() != null && canApply) {
      setRegulatoryRegion(channelsEnabled, selectedChannels);
    } else if (!canApply) {
      Toast.makeText(getActivity(), "Region already set", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    rootView = inflater.inflate(R.layout.regulatory, container, false);
    context = rootView.getContext();

    channelLayout = rootView.findViewById(R.id.regChannelCheckBoxes);
    regionSpinner = rootView.findViewById(R.id.currentRegionSpinner);
    // Spinner positions match the indices of RfidApplication.supportedRegions.
    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
      getActivity(), R.layout.custom_xml_spinner_layout, RfidApplication.supportedRegions);
    spinnerArrayAdapter.setDropDownViewResource(R.layout.custom_xml_spinner_layout_dropdown);
    regionSpinner.setAdapter(spinnerArrayAdapter);
    //Set spinner item
    if (RfidApplication.regulatoryCommand != null && RfidApplication.regulatoryCommand.getRegion() != null && !RfidApplication.regulatoryCommand.getRegion().isEmpty()) {
      // Preselects the reader's current region by its index in supportedRegions.
      regionSpinner.setSelection(RfidApplication.supportedRegions.indexOf(RfidApplication.regulatoryCommand.getRegion()), false);
      //Load the prior channels selected
      if (ResponseDispatcher.regulatoryConfig != null && ResponseDispatcher.regulatoryConfig.region != null &&
        ResponseDispatcher.regulatoryConfig.region.equalsIgnoreCase(RfidApplication.regulatoryCommand.getRegion())) {
        // When the cached config already belongs to this region, the boxes are built from it
        // straight away; otherwise a region request is sent and the boxes are built when the reply
        // arrives.
        selectedChannels = "";
        populateChannelCheckBoxes();
      } else {
        if(getActivity()!=null && regionSpinner.getSelectedItem()!=null)
          sendRegionRequest(regionSpinner.getSelectedItem().toString());
      }
    }
    regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each selection empties the channel list before asking for the new region's details, so
        // boxes from the old region are never left showing.
        if (regionSpinner != null && regionSpinner.getSelectedItem() != null) {
          channelLayout.removeAllViews();
          sendRegionRequest(regionSpinner.getSelectedItem().toString());
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    applyButton = rootView.findViewById(R.id.button3);
    applyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Settings are applied only while the service state equals the SERVICE_UNBOUND code; the
        // bound state gets a refusal toast and any other state does nothing.
        if (RfidApplication.serviceState == com.zebra.rfid.api3.ConnectionState.SERVICE_UNBOUND.a()) {
          applyRegulatorySettings();
        } else if (RfidApplication.serviceState == com.zebra.rfid.api3.ConnectionState.SERVICE_BOUND.a()) {
          Toast.makeText(getActivity(), "Operation not allow when client is connected", Toast.LENGTH_SHORT).show();
        }
      }
    });

    return rootView;
  }

  /**
   * Dismisses the dialog after the specified time in milli seconds
   *
   * @param delay
   * @param dialog
   * @param message
   * @param toast
   */
  public void dismissDialogDelayed(long delay, final Dialog dialog, final String message, final boolean toast) {
    // The Handler posts to the calling thread's looper. After delay ms the dialog is dismissed
    // only if it is still showing, so a dialog already closed by a reply is left alone.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (dialog != null && dialog.isShowing()) {
          dialog.dismiss();
        }
      }
    }, delay);
  }

  public void sendCommand(Command command) {
    ((MainActivity) getActivity()).sendCommand(CommandCodec.format(command));
  }

  /**
   * Expects a selected region, which applyRegulatorySettings checks before calling. The dialog is
   * kept in progressDialog so that onRegulatoryResponse can close it, and the 6000 ms timer closes
   * it if no reply arrives.
   */
  public void setRegulatoryRegion(boolean enabled, String channelsSelected) {
    //Show dialog to indicate progress
    progressDialog = new SaveSettingsDialog(getActivity(), getString(R.string.regulatory_progress_title));
    progressDialog.show();

    //Set the region and channels
    SetRegulatoryCommand setRegulatoryCommand = new SetRegulatoryCommand();
    setRegulatoryCommand.setRegion(regionSpinner.getSelectedItem().toString());
    // Channels are sent only when hopping is configurable; otherwise hopping is switched off and
    // no channel list is set.
    if (enabled) {
      setRegulatoryCommand.setHoppingOn(true);
      setRegulatoryCommand.setEnabledChannels(channelsSelected);
    } else {
      setRegulatoryCommand.setHoppingOn(false);
    }

    //Set a timeout for the response
    dismissDialogDelayed(6000, progressDialog, getString(R.string.status_failure_message), true);
    //Send the command to the service
    sendCommand(setRegulatoryCommand);
  }

  /**
   * Method to populate the checkboxes for individual channels to be enabled or disabled
   */
  public void populateChannelCheckBoxes() {
    // Needs ResponseDispatcher.regulatoryConfig to be non-null; the call from onMessageReceived
    // catches the exception if it is not.
    if (ResponseDispatcher.regulatoryConfig.supportedChannels != null) {
      channelLayout.removeAllViews();
      channelsEnabled = ResponseDispatcher.regulatoryConfig.hoppingConfigurable;

      //Display the channel numbers
      String[] displayChannels = ResponseDispatcher.regulatoryConfig.supportedChannels.trim().split(" ");

      //Set the currently set channels
      if (channelsEnabled == true) {

        String enabledChannels = null;
        if (RfidApplication.regulatoryCommand != null && RfidApplication.regulatoryCommand.getRegion().equalsIgnoreCase(ResponseDispatcher.regulatoryConfig.region)
          && RfidApplication.regulatoryCommand.getEnabledChannels() != null) {
          enabledChannels = RfidApplication.regulatoryCommand.getEnabledChannels();
        }

        if (displayChannels.length > 0) {
          for (String channel : displayChannels) {
            CheckBox checkbox = new CheckBox(getActivity());
            checkbox.setText(channel);
            checkbox.setEnabled(channelsEnabled);
            //Set to selected
            if (enabledChannels != null) {
              // Whole channels are matched, so "1" is not found inside "11".
              if ((" " + enabledChannels + " ").contains(" " + channel + " ")) {
                checkbox.setChecked(true);
              }
            }
            channelLayout.addView(checkbox);
          }
        }

      } else {
        if (displayChannels.length > 0) {
          for (String channel : displayChannels) {
            CheckBox checkbox = new CheckBox(getActivity());
            checkbox.setText(channel);
            checkbox.setEnabled(channelsEnabled);
            checkbox.setChecked(true);
            channelLayout.addView(checkbox);
          }
        }
      }
    }
  }

  /**
   * Query for the current region configuration settings
   */
  public void queryCurrentRegion() {
    String queryRegulatoryCommand = CommandCodec.format(CommandType.COMMAND_SETREGULATORY, ConfigMode.CURRENT);
    ((MainActivity) getActivity()).sendCommand(queryRegulatoryCommand);
  }

  /**
   * Runs on the UI thread and handles only replies whose command is setregulatory. progressDialog
   * is dismissed without a null check, so setRegulatoryRegion must have run first. An OK reply
   * shows success, re-requests the current settings and device info, and clears canApply; any
   * other reply shows the failure text followed by the reply's message.
   */
  public void onRegulatoryResponse(final String response) {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        StatusResponse status = StatusResponse.parse(response);
        if (status.command.trim().equalsIgnoreCase("setregulatory")) {
          progressDialog.dismiss();
          if (status.message.trim().equalsIgnoreCase("OK")) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.status_success_message), Toast.LENGTH_SHORT).show();
            //Update and refresh the current regulatory settings with the values set
            queryCurrentRegion();
            //Update the device info
            requestRegulatoryStatus();
            canApply = false;
          } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.status_failure_message) + "\r\n" + status.message, Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
  }

  public void onMessageReceived(String message) {

    // Messages are matched by substring, and a single message can trigger both branches.
    if (message.contains("setregulatory") && message.contains("Status")) {
      onRegulatoryResponse(message);
    }

    if (message.contains(",,")) {
      getActivity().runOnUiThread(new Runnable() {
        public void run() {
          try {
            populateChannelCheckBoxes();
          } catch (Exception ex) {
            // Failures while building the boxes, such as a config that has not arrived yet, are
            // logged rather than thrown.
            Log.d("RFIDMANAGER", "RegulatorySettings" + ex.getMessage());
          }
        }
      });
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
