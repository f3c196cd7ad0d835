/*
 * Shows one button that asks the reader to restore factory defaults, then tracks the reader's
 * reply. A click builds a ChangeConfig command and passes it to handleResult, which checks shared
 * RfidApplication state, shows a progress dialog and sends the encoded command through the hosting
 * MainActivity. Replies come in through handleCommand, which routes changeconfig replies to
 * handleConfigResponse. On "OK", a background task sends keep-alives while the service stays
 * unbound and the reader stays attached; it then closes the dialog and reports success if the
 * reader is attached. The host activity must be a MainActivity, because both paths cast to it.
 */
package com.zebra.rfid.rfidmanager.fragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zebra.command.CommandCodec;
import com.zebra.command.ChangeConfig;
import com.zebra.command.Command;
import com.zebra.command.ConfigAction;
import com.zebra.command.KeepAlive;
import com.zebra.command.StatusResponse;
import com.zebra.rfid.rfidmanager.MainActivity;
import com.zebra.rfid.rfidmanager.R;
import com.zebra.rfid.rfidmanager.SaveSettingsDialog;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;

public class SettingsFragment extends Fragment {

  /**
   * Set by handleResult. It is closed either by the delayed dismissal or after polling ends,
   * whichever comes first; each path checks isShowing first.
   */
  private  SaveSettingsDialog progressDialog;
  /** The command whose status reply this screen waits for. */
  protected String replyCode = "ChangeConfig";
  public SettingsFragment() {
    // Required empty public constructor
  }

  public static SettingsFragment newInstance() {
    SettingsFragment fragment = new SettingsFragment();
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.factoryreset_fragment, container, false);
    Button btn = view.findViewById(R.id.resetbutton);
    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ChangeConfig cmd = new ChangeConfig();
        cmd.setMode(ConfigAction.RESTORE_FACTORY_DEFAULTS);
        handleResult(cmd, getString(R.string.resetFactory_progress_title));
      }
    });
    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * The Handler binds to the calling thread's Looper, so this must run on a Looper thread such as
   * the UI thread. The dialog is closed after delayMillis only if it is still showing and the
   * fragment is still attached; handleResult's 6000 means six seconds.
   */
  public void dismissAfterDelay(final long delayMillis, final Dialog dataTransferProgressDialog, String msg, boolean isFailure) {
    final Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      public void run() {
        if (dataTransferProgressDialog != null && dataTransferProgressDialog.isShowing() && (getActivity()!=null)) {
          dataTransferProgressDialog.dismiss();
        }
      }
    }, delayMillis);
  }

  /**
   * With operationBound false, the update_operation_not_allowed toast shows. With it true but
   * serviceState differing from the SERVICE_UNBOUND code, the bound_operation_not_allowed toast
   * shows. Only when both checks pass is the command sent.
   */
  public void handleResult(Command cmd, String msg) {
    if (RfidApplication.operationBound) {

      if (RfidApplication.serviceState != com.zebra.rfid.api3.ConnectionState.SERVICE_UNBOUND.a()) {
        Toast.makeText(getActivity(), R.string.bound_operation_not_allowed, Toast.LENGTH_SHORT).show();

      } else {

        progressDialog = new SaveSettingsDialog(getActivity(), msg);
        progressDialog.show();
        // This is a fallback, so the dialog cannot stay open if no reply ever arrives.
        dismissAfterDelay(6000, progressDialog, getString(R.string.status_failure_message), true);
        ((MainActivity) getActivity()).sendCommand(CommandCodec.format(cmd));

        // Clearing this blocks a second click from sending again until something sets it back to
        // true, which is also what ends the polling loop below.
        RfidApplication.operationBound = false;
      }
    } else {
      Toast.makeText(getActivity(), R.string.update_operation_not_allowed, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Posted to the UI thread because it shows toasts and starts the AsyncTask.
   */
  public void handleConfigResponse(final String response) {

    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        StatusResponse sresp = StatusResponse.parse(response);
        // Only replies to this screen's command are handled; other codes are ignored without a message.
        if (sresp.command.trim().equalsIgnoreCase(replyCode)) {
          // The comparison ignores case and surrounding spaces. Any other message is appended to
          // the failure text in a toast.
          if (sresp.message.trim().equalsIgnoreCase("OK")) {
            new AsyncTask<Void, Void, Void>() {

              @Override
              protected Void doInBackground(Void... params) {
                if (getActivity() == null)
                  return null;

                // poll once a second, at most 20 times, while the service is unbound and the reader attached
                int count = 0;
                // The loop stops when operationBound turns true, after 20 one-second sleeps, on
                // interruption, or when the check below fails. For example, a reader that detaches
                // after three seconds ends the loop when count is 3.
                while (!RfidApplication.operationBound && count < 20) {
                  try {
                    Thread.sleep(1000);
                    count++;
                  } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                  }
                  if ((RfidApplication.serviceState == com.zebra.rfid.api3.ConnectionState.SERVICE_UNBOUND.a()) && (RfidApplication.readerAttachState != com.zebra.rfid.api3.ConnectionState.READER_DETACHED.a())) {
                    KeepAlive cmd = new KeepAlive();
                    // The keep-alive is sent only while the fragment still has an activity, since
                    // it may detach during the sleeps.
                    if ((getActivity()!= null) ? (((MainActivity) getActivity()) != null) : false)
                      ((MainActivity) getActivity()).sendCommand(CommandCodec.format(cmd));
                  } else {
                    break;
                  }
                }
                return null;
              }

              @Override
              protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Runs on the UI thread after the background loop ends, for any of its exit
                // reasons.
                if (getActivity() == null)
                  return;
                //dismiss  the progress dialog
                if (progressDialog != null && progressDialog.isShowing()) {
                  progressDialog.dismiss();

                }
                // Success is reported only if the reader is attached; otherwise the dialog just
                // closes without a message.
                if (RfidApplication.readerAttachState == com.zebra.rfid.api3.ConnectionState.READER_ATTACHED.a()) {
                  Toast.makeText(getActivity(), getActivity().getString(R.string.operation_success_message), Toast.LENGTH_SHORT).show();
                }

              }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

          } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.operation_failure_message)+sresp.message, Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
  }

  /**
   * The match is case-sensitive, while replyCode is later compared ignoring case; responses
   * without this exact text are dropped.
   */
  public void handleCommand(String response) {
    if (response.contains("Command:changeconfig"))
      handleConfigResponse(response);
  }
}
