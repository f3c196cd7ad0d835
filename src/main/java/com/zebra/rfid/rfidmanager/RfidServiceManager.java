/*
 * Keeps one process-wide manager that binds to RFIDService, receives its status and data
 * callbacks, and drives the reader setup sequence. Status changes update the attach and service
 * states in RfidApplication and, while a reader is attached and no client holds the service, start
 * either a full setup or a lighter refresh; data lines go first to a ResponseDispatcher and then
 * to the UI or listener. Setup sends connect, reset, protocol config, version and regulatory
 * requests on a background task, and the manager watches the replies for the supported-regions
 * answer followed by a battery or device-info line to mark the reader ready.
 */
package com.zebra.rfid.rfidmanager;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.zebra.command.CommandCodec;
import com.zebra.command.CommandType;
import com.zebra.command.ConfigMode;
import com.zebra.command.Connect;
import com.zebra.command.GetAllSupportedRegions;
import com.zebra.command.GetDeviceInfo;
import com.zebra.command.GetVersion;
import com.zebra.command.KeepAlive;
import com.zebra.command.ProtocolConfig;
import com.zebra.command.ResetCommand;
import com.zebra.rfid.api3.ConnectionState;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;

import java.security.InvalidParameterException;
import java.util.Hashtable;
import java.util.Timer;

public class RfidServiceManager {
	ResponseDispatcher responseHandler;

	Context context;
	Context boundContext = null;
	RFIDService service;
	StatusListener listener;

	public static Timer pollTimer;
	public static RfidServiceManager instance;

	private boolean bound = false;
	private boolean setupInProgress = false;
	private boolean regionsReceived = false;

	/**
	 * The service calls back through this listener, which startService sets on it; every data line
	 * is parsed by the dispatcher before handleDataReceived reacts to it.
	 */
	private StatusListener callback = new StatusListener() {
		@Override
		public void onStatusChanged(int status, String info) {
			Log.d("RFIDSERVICEMGR-HEADLESS", String.format("%s %d",info,status));
			handleStatusChange(status, info);
		}

		@Override
		public void onDataReceived(String data) {
			responseHandler.parseLine(data);
			handleDataReceived(data);
		}
	};

	static Hashtable<String,String> settingsCache = new Hashtable<String,String>();

	private RfidServiceManager(Context context) {
		this.context = context;
		RFIDService.startRfidService(context, null, null);
		instance = this;
	}

	/**
	 * Creates, starts and binds the manager on the first call only; every call, including later
	 * ones, replaces the context used for dialogs, toasts and forwarding.
	 */
	public static RfidServiceManager getInstance(Context context){
		if(instance == null){
			instance  = new RfidServiceManager(context);
			instance.init();
		}
		instance.setContext(context);
		return instance;
	}

	private void handleStatusChange(final int status, String info) {
		Log.d("RFIDSERVICEMGR-HEADLESS", "onStatusChanged "+status);
		// Status codes are compared against ConnectionState ordinals: attach states go to
		// readerAttachState and bound/unbound to serviceState, so later checks see the most recent
		// of each.
		if(ConnectionState.READER_ATTACHED.ordinal()== status || ConnectionState.READER_DETACHED.ordinal()== status||
				ConnectionState.READER_ATTACHED_NOT_CONNECTED.ordinal() == status){
			RfidApplication.readerAttachState = status;
		}else if(ConnectionState.SERVICE_BOUND.ordinal() == status
				|| ConnectionState.SERVICE_UNBOUND.ordinal() == status) {
			RfidApplication.serviceState = status;
		}

		// Clearing operationBound on detach makes the next attach run the full setup rather than a
		// refresh.
		if(status == ConnectionState.READER_DETACHED.ordinal()){
			RfidApplication.operationBound = false;
		}

		// MainActivity and the listener both receive the status when both are present.
		if(context != null && (context instanceof  MainActivity)){
			((MainActivity) context).onStatusChanged(status,info);

		}

		// Setup runs only while a reader is attached and no client holds the service; an update in
		// progress, or one decided on and not yet ended, blocks it.
		if(RfidApplication.readerAttachState == ConnectionState.READER_ATTACHED.ordinal() &&
				RfidApplication.serviceState == ConnectionState.SERVICE_UNBOUND.ordinal()){
			if(!RfidApplication.updateRequested && !RfidApplication.getNotificationShown()) {
				// Once bound or pairing, a full setup is skipped; the refresh is deferred while an
				// operation is in progress.
				if(RfidApplication.operationBound || RfidApplication.pairingMode){
					if(!RfidApplication.getOperationInProgress()){
						refreshInformation();
					}else{
						RfidApplication.pendingReset = true;
					}
				}else{
					getSetupDeviceConnection(0);
				}
			}

		}

		if(listener != null){
			listener.onStatusChanged(status, info);
		}

	}

	private void pause(long milliseconds){
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			Log.e("RFIDSERVICEMGR-HEADLESS", "InterruptedException",e);
		}
	}

	private void showErrorResource(int resourceId){
		showError(context.getResources().getString(resourceId));
	}

	private void showError(String message){
		if(context != null && (context instanceof  MainActivity)){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Error");
			builder.setMessage(message);

			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Do nothing but close the dialog
				}
			});
			builder.show();
		}else{
			Log.e("RFIDSERVICEMGR-HEADLESS", message);
		}

	}

	/**
	 * Unlike status changes, data goes to MainActivity when it is the current context and to the
	 * listener only otherwise.
	 */
	private void handleDataReceived(String data) {
		if(context != null && context instanceof  MainActivity){
			((MainActivity) context).onDataReceived(data);
		} else if(listener != null){
			listener.onDataReceived(data);
		}
		if(data.contains("ASCII Connection not present")){
			if(!setupInProgress) {
				Log.d("RFIDSERVICEMGR-HEADLESS","onDataReceived getsetup");
				getSetupDeviceConnection(0);
			}

		}
		// Readiness needs two lines in order: the supported-regions reply sets regionsReceived,
		// and a following battery notification or getdeviceinfo echo marks the operation bound and
		// tells the service the attach can proceed. The flag is then cleared so a later battery
		// event does not repeat this.
		if(data.contains("getallsupportedregions")){
			regionsReceived = true;
		}else if(data.startsWith("Notification:BatteryEvent") || data.startsWith("Command: getdeviceinfo")){
			if(regionsReceived){
				RfidApplication.operationBound = true;
				regionsReceived = false;
				// notifyPendingAttach runs on a background task rather than on the callback's
				// thread.
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						service.notifyPendingAttach();
						return null;
					}


				}.execute();
			}
		}
	}

	private void showToast(String message) {
		if(context != null && (context instanceof  MainActivity)){
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}else{
			Log.e("RFIDSERVICEMGR-HEADLESS", message);
		}

	}


	/**
	 * Only security and parameter errors become an error message; other exceptions from the
	 * service reach the caller.
	 */
	private void startService() {
		int errorMessageId = R.string.error_configuration;
		try {
			service.setListener(callback);
			service.localConnect();
			return;
		} catch (SecurityException e) {
			errorMessageId = R.string.error_security;
		} catch (InvalidParameterException e) {
			errorMessageId = R.string.error_configuration;
		}
		showErrorResource(errorMessageId);
	}

	private void requestDeviceInfo() {
		GetDeviceInfo getDeviceInfo = new GetDeviceInfo();
		getDeviceInfo.setBattery(true);
		if(RfidApplication.serviceState == ConnectionState.SERVICE_UNBOUND.getValue()) {
			if(service != null) {
				service.sendCommandIfAttached(CommandCodec.format(getDeviceInfo));
			}
		}
	}

	/** Defines callbacks for service binding, passed to bindService() */
	public ServiceConnection connection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// Cast the binder to get the service instance
			Log.d("RFIDSERVICEMGR-HEADLESS", "Service is now bound");
			// The cast succeeds only when the binder is an RFIDService.LocalBinder; the service
			// object is then called directly.
			RFIDService.LocalBinder binder = (RFIDService.LocalBinder) service;
			RfidServiceManager.this.service = binder.getService();
			bound = true;
			boundContext = context;
			startService();
		}

		public void onServiceDisconnected(ComponentName arg0) {
			// With service null, every guarded send and setup call becomes a no-op until the next
			// connection.
			RfidServiceManager.this.service = null;
			bound = false;
			Log.d("RFIDSERVICEMGR-HEADLESS", "Service disconnected");
		}
	};

	private ServiceConnection savedConnection = null;

	void bindService2() {
		Log.d("RFIDSERVICEMGR-HEADLESS", "Connectservice dobind");
		// bound is set as soon as the bind is requested, so repeated calls do not bind twice; the
		// caller's thread then sleeps one second.
		if (!bound) {
			Intent intent = new Intent(context.getApplicationContext(), RFIDService.class);
			intent.setAction(RFIDService.class.getName());
			boolean mbound = context.getApplicationContext().bindService(intent, connection,
					Context.BIND_AUTO_CREATE);
			bound = true;
			boundContext = context;
			savedConnection = connection;
			Log.d("RFIDSERVICEMGR-HEADLESS", "Service bound? " + mbound);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// keep going
			}
		}
	}

	public void getSetupDeviceConnection(final int waitTime){
		Log.d("RFIDSERVICEMGR-HEADLESS", "ConnectService getsetupdeviceconnection"+service);
		if(service != null){
			// setupInProgress stops a second setup from starting on an "ASCII Connection not
			// present" line while this one runs, and regionsReceived is reset so readiness waits
			// for this run's regions reply.
			setupInProgress = true;
			regionsReceived = false;
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					Log.d("RFIDSERVICEMGR-HEADLESS", "getSetupDeviceConnection");
					Connect connect = new Connect();

					ProtocolConfig pc= new ProtocolConfig();
					pc.setEchoOff(true);

					service.sendCommandIfAttached(CommandCodec.format(connect));

					// Reset, protocol and version requests go out only while no client holds the
					// service; the connect and the device-info request are sent either way.
					if(RfidApplication.serviceState == ConnectionState.SERVICE_UNBOUND.getValue()){
						ResetCommand resetCommand = new ResetCommand();
						service.sendCommandIfAttached(CommandCodec.format(resetCommand));

						pause(200);
						service.sendCommandIfAttached(CommandCodec.format(pc));
						pause(waitTime);
						GetVersion getVersion = new GetVersion();
						service.sendCommandIfAttached(CommandCodec.format(getVersion));
						resetRegulatory();
					}
					sendStatusRequest();

					setupInProgress = false;
					return null;
				}
			}.execute();
		}

	}

	public void setOption(int option, Boolean trace){
		if(RfidApplication.serviceState == ConnectionState.SERVICE_UNBOUND.getValue()) {
			if(service != null) {
				service.setReaderOption(option,trace);
			}
		}else{
			showToast("Operation not allowed when client is connected");
		}
	}

	public void setStatusListener(StatusListener listener) {
		this.listener = listener;
	}

	public void sendCommand(String data) {
		// Manual commands reach the reader only while no client holds the service; otherwise the
		// user sees a toast, or a log line when the context is not MainActivity.
		if(RfidApplication.serviceState == ConnectionState.SERVICE_UNBOUND.getValue()) {
			if(service != null) {
				service.sendCommandIfAttached(data);
			}
		}else{
			showToast("Operation not allowed when client is connected");
		}
	}

	public void sendRaw(byte[] data) {
		if(RfidApplication.serviceState == ConnectionState.SERVICE_UNBOUND.getValue()){
			if(service != null) {
				service.writeBytes(data);
			}
		}else{
			showToast("Operation not allowed when client is connected");
		}
	}

	void unbind() {
		if (bound) {
			if(service != null){
				service.localDisconnect();
			}
			// Clearing instance lets the next getInstance build a new manager, which binds again.
			context.getApplicationContext().unbindService(connection);
			bound = false;
		}
		instance = null;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void init() {
		responseHandler = new ResponseDispatcher();
		bindService2();
	}

	public void close() {
		unbind();
	}


	protected void sendStatusRequest(){
		if(service != null){
			GetDeviceInfo getDeviceInfo = new GetDeviceInfo();
			getDeviceInfo.setBattery(true);
			service.sendCommandIfAttached(CommandCodec.format(getDeviceInfo));
		}
	}

	public void resetRegulatory(){
		if(service != null){
			// The region list is emptied before asking again, since ResponseDispatcher appends one
			// region per reply.
			RfidApplication.supportedRegions.clear();
			String request = CommandCodec.format(CommandType.COMMAND_SETREGULATORY, ConfigMode.CURRENT);
			service.sendCommandIfAttached(request);
			service.sendCommandIfAttached(CommandCodec.format(new KeepAlive()));
			service.sendCommandIfAttached(CommandCodec.format(new GetAllSupportedRegions()));
		}

	}

	public void refreshInformation(){
		Log.d("RFIDSERVICEMGR-HEADLESS", "refreshInformation");
		// A lighter path than the full setup: reset, then ask for the current regulatory settings
		// and battery info, without reconnecting or re-reading versions.
		if(RfidApplication.serviceState == ConnectionState.SERVICE_UNBOUND.getValue() && service != null){
			ResetCommand resetCommand = new ResetCommand();
			service.sendCommandIfAttached(CommandCodec.format(resetCommand));
			pause(200);
			String request = CommandCodec.format(CommandType.COMMAND_SETREGULATORY, ConfigMode.CURRENT);
			service.sendCommandIfAttached(request);
			requestDeviceInfo();
		}
	}

	public void shutdown() {
		if(service != null) {
			service.cancelTimer();
		}
		cancelTimer();
	}

	/**
	 * pollTimer is static, so cancelling it affects every manager; it is set to null even when it
	 * was never started.
	 */
	public void cancelTimer() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer.purge();
		}
		pollTimer = null;
	}


	public void startReader() {
		// Acts only while a client holds the service, the opposite condition from the send
		// methods.
		if( RfidApplication.serviceState == ConnectionState.SERVICE_BOUND.getValue() && service != null){
			service.releaseReader();
		}
	}

}
