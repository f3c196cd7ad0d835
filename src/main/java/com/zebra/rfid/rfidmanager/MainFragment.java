/*
 * Hosts a test screen. Text entered in the edit field is sent to MainActivity as a
 * newline-terminated command. Two buttons either light the scan LEDs or start an asynchronous
 * flash through the activity's LedController. appendText lets other threads add output to the text
 * view by posting the change to the UI thread.
 */
package com.zebra.rfid.rfidmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class MainFragment extends Fragment {

  private String firstArgument;
  private String secondArgument;
  TextView outputView;
  private Callback callback;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_main1, container, false);

    TextView sampleText = view.findViewById(R.id.sample_text);
    sampleText.setText(R.string.title);

    outputView = view.findViewById(R.id.textView);


    EditText input = view.findViewById(R.id.editText);

    //Add listener to evaluate and take action.
    input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

          // Earlier output is cleared before each send, and the field's characters are copied into
          // a new String.
          outputView.setText("");
          CharSequence cs = v.getText();
          char[] chars = new char[cs.length()];

          for (int i = 0; i < cs.length(); i++) {
              chars[i] = cs.charAt(i);
          }

          // The command goes out only when the activity returns a non-null LED controller.
          if (((MainActivity)getActivity()).getLedController() != null) {

            ((MainActivity) getActivity()).sendCommand(new String(chars) + "\n");
          }

          // Returning false leaves the editor action to its default handling as well.
          return false;
      }
    });


    Button turnLedOnOff = view.findViewById(R.id.button);

    turnLedOnOff.setOnClickListener(new View.OnClickListener() {
      @Override
        public void onClick(View v) {

          ((MainActivity) getActivity()).getLedController().turnOnLeds();
      }
    });

    Button triggerLedAsync = view.findViewById(R.id.button2);
    triggerLedAsync.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        ((MainActivity) getActivity()).getLedController().triggerLedsAsync();
      }
    });

    return view;
  }

    /**
     * Callable from any thread: the append is posted to the UI thread and skipped if the view has
     * not been created yet.
     */
    protected void appendText(final String text) {

      getActivity().runOnUiThread(new Runnable() {
        public void run() {

          if (outputView != null) {
            outputView.append(text);
          }
        }
      });
    }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments are optional; without a bundle both fields stay null.
    if (getArguments() != null) {
      firstArgument = getArguments().getString("param1");
      secondArgument = getArguments().getString("param2");
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    callback = null;
  }

  public interface Callback {

  }
}
