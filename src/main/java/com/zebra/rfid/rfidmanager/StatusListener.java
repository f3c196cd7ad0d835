/*
 * Callbacks for reader status changes and for each received data line.
 */
package com.zebra.rfid.rfidmanager;

public interface StatusListener {
	public void onStatusChanged(int status, String data);
	public void onDataReceived(String data);
}
