/*
 * Shows one button that sends a ResetCommand through the inherited handleResult with the reset
 * progress title, and forwards to handleConfigResponse only the reader replies that name the reset
 * command. The constructor sets replyCode to "Reset" before any view exists, and newInstance is a
 * plain constructor call with no arguments or bundle.
 */
package com.zebra.rfid.rfidmanager.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zebra.command.ResetCommand;
import com.zebra.rfid.rfidmanager.R;

/**
 * Screen with a single button that resets the reader's radio and reports the outcome, the reset
 * twin of the factory-defaults screen.
 */
public class RadioResetFragment extends SettingsFragment {

  public RadioResetFragment() {
    replyCode = "Reset";
  }

  public static RadioResetFragment newInstance() {
    return new RadioResetFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.radioreset_fragment, container, false);
    view.findViewById(R.id.resetReaderButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        handleResult(new ResetCommand(), getString(R.string.resetRadio_progress_title));
      }
    });
    return view;
  }

  @Override
  public void handleCommand(String response) {
    // Only lines containing "Command:reset" go on; any other reply that reaches this screen is
    // dropped.
    if (response.contains("Command:reset"))
      handleConfigResponse(response);
  }
}
