/*
 * Turns each line received from the reader into a parsed response and routes it by message type,
 * storing results in static fields here and in RfidApplication. Lines pass through parseLine,
 * which keeps the last metadata index for parsing later lines and holds a status response until an
 * empty line ends it; response messages then go through dispatchResponse by kind. Lines must
 * arrive in the reader's order, since metadata and pending status carry over from one call to the
 * next.
 */
package com.zebra.rfid.rfidmanager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zebra.command.AttributeInfoResponse;
import com.zebra.command.BatteryEvent;
import com.zebra.command.CapabilitiesResponse;
import com.zebra.command.CommandCodec;
import com.zebra.command.NotificationEvent;
import com.zebra.command.OperEndSummary;
import com.zebra.command.RegulatoryConfigResponse;
import com.zebra.command.Response;
import com.zebra.command.ResponseMessage;
import com.zebra.command.ResponseIndex;
import com.zebra.command.ResponseType;
import com.zebra.command.SetRegulatoryCommand;
import com.zebra.command.StartOperation;
import com.zebra.command.StatusResponse;
import com.zebra.command.SupportedRegionsResponse;
import com.zebra.command.TemperatureEvent;
import com.zebra.command.VersionResponse;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;

import java.util.HashMap;

public class ResponseDispatcher {

	/**
	 * Set and read by nothing: the protocol has no notification that the reader is connected.
	 */
	static Boolean connectionReady = false;

	static HashMap<String, String> settingsMap = new HashMap<>();

	public static RegulatoryConfigResponse regulatoryConfig;
	public static String region;
	static AttributeInfoResponse attributeInfo;
	private static String readerModel;
	/**
	 * Last metadata header seen, passed to CommandCodec.parse for every later line.
	 */
	private ResponseIndex metadata;
	/**
	 * Status parsed from a metadata line, held until an empty line dispatches it or the next
	 * metadata line replaces it.
	 */
	private StatusResponse pendingStatus;

	private String logTag = "RFID_MANAGER";

	/**
	 * The last temperature and battery events are kept in RfidApplication. Other kinds change
	 * nothing.
	 */
	private void handleNotification(NotificationEvent notification) {
		if (notification instanceof TemperatureEvent) {
			RfidApplication.temperatureEvent = (TemperatureEvent) notification;
		}else if (notification instanceof BatteryEvent) {
			RfidApplication.batteryEvent = (BatteryEvent) notification;
		}
	}

	private void setAttributeInfo(AttributeInfoResponse ai) {

		ResponseDispatcher.attributeInfo = ai;

	}

	private void handleCapabilities(CapabilitiesResponse caps) {

	}


	private void setRegulatoryConfig(RegulatoryConfigResponse rc) {
		// Only configs with a region code of at most five characters replace the stored one; for
		// example "USA" is kept, while a six-character code or a null region leaves the previous
		// config in place.
		if ((rc.region != null) && (rc.region.length() <= 5)) {
			ResponseDispatcher.regulatoryConfig = rc;
		}
	}


	private void handleVersionInfo(VersionResponse vi) {

		if ((vi.device != null) && (vi.version != null)) {
			// The two checks are independent: the main device's version is cached and committed to
			// preferences under FW_VERSION, while the NGE version goes only into the settings map.
			if (vi.device.equals(RfidApplication.deviceType)) {
				RfidApplication.settings.put(RfidApplication.deviceType,vi.version);
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(RFIDService.appContext);
				sharedPref.edit().putString("FW_VERSION", vi.version).commit();
			}

			if (vi.device.equals("NGE")) {
				RfidApplication.settings.put("NGE",vi.version);
			}
		}
	}


	private void handleSupportedRegions(ResponseMessage response) {
		SupportedRegionsResponse r = (SupportedRegionsResponse) response;
		// Each supported-regions response carries one region, so the list is built up one line at
		// a time.
		RfidApplication.supportedRegions.add(r.region);
	}


	/**
	 * Always returns null; the result of each line is only its effect on stored state.
	 */
	public Object parseLine(String line) {

		Response response;

		// An empty line with nothing pending goes on to the codec like any other line.
		if (line.isEmpty() && (pendingStatus != null)) {
			// An empty line flushes the pending status
			dispatchResponse(pendingStatus);

			pendingStatus = null;

			return null;
		}

		// Lines the codec cannot parse are dropped: a RuntimeException or a null result ends the
		// call with no state changed.
		try {
			response = CommandCodec.parse(line, metadata);
		} catch (RuntimeException e) {
			return null;
		}

		if (response == null) {
			return null;
		}

		switch (response.getMessageType()) {

			case RESPONSE_MSG:
				dispatchResponse((ResponseMessage) response);
				break;

			case COMMAND:
				// Handle commands
				handleMessage(response);
				break;

			case METADATA:
				metadata = (ResponseIndex) response;

				// Tag data is handled at once, other statuses wait for a following empty line
				pendingStatus = StatusResponse.parse(line);
				if ((metadata.getKind() == ResponseType.TAGDATA) ||
						(metadata.getKind() == ResponseType.TAGPROXIMITYPERCENT)) {
					// Tag data is not left pending, so a later empty line does not dispatch it a
					// second time.
					handleStatus(pendingStatus);
					pendingStatus = null;
				}
				break;

			case NOTIFICATION:
				handleNotification((NotificationEvent) response);
				break;

			default:
				break;
		}

		return null;

	}

	/**
	 * A regulatory command records the region and the command before the generic command handling
	 * runs.
	 */
	public void handleMessage(Response msg) {
		if (msg instanceof SetRegulatoryCommand) {
			SetRegulatoryCommand src = (SetRegulatoryCommand) msg;
			ResponseDispatcher.region = src.getRegion();
			RfidApplication.regulatoryCommand = src;
		}


		handleCommand(msg);
	}


	private void handleCommand(Response command) {

	}

	public void dispatchResponse(ResponseMessage response) {

		// Each kind is cast to its own response class; a message whose class does not match its
		// kind throws ClassCastException.
		switch (response.getKind()) {
			case SUPPORTEDREGIONS:
				handleSupportedRegions(response);
				break;

			case ATTRIBUTEINFO:
				setAttributeInfo((AttributeInfoResponse) response);
				break;

			case STATUS:
				handleStatus((StatusResponse) response);
				break;

			case CAPABILITIES:
				handleCapabilities((CapabilitiesResponse) response);
				break;

			case VERSIONINFO:
				handleVersionInfo((VersionResponse) response);
				break;

			case REGULATORYCONFIG:
				setRegulatoryConfig((RegulatoryConfigResponse) response);
				break;

			default:
				break;
		}
	}

	public void handleStatus(StatusResponse response) {
		handleCommand(response);
	}


}
