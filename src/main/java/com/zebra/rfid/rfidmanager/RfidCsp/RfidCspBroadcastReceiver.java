/*
 * Starts RfidCspService for every broadcast this receiver gets, after logging the intent. The
 * service's onStartCommand then binds to the Mx framework.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RfidCspBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("BroadcastReceiver", "Start PlugInCspSampleService based on receiving this intent:" + intent);

		Intent startServiceIntent = new Intent(context, RfidCspService.class);
		context.startService(startServiceIntent);

	}
}
