/*
 * Tracks the RFID connection: a state code, the owner process id, the reader name and a map of
 * remote data callbacks keyed by user handle. notifyCallbacks sends a ConnectionState ordinal and
 * the reader name to each registered callback except the one stored under the owner pid. It then
 * removes every entry whose remote call threw RemoteException. Access to the callback map goes
 * through this object's monitor; the other fields are plain.
 */
package com.zebra.rfid.rfidmanager;

import android.os.RemoteException;
import android.util.Log;

import com.zebra.rfid.api3.IRFIDDeviceDataCallBack;
import com.zebra.rfid.api3.ConnectionState;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RfidConnectionManager {

  private static String logTag = "RFIDConnectionMgr";

  private static RfidConnectionManager instance = null;
  private int connectionState = 1;
  /**
   * Stays -1 until setOwnerPid is called; until then getOwnerCallback finds an entry only if one
   * was added under -1.
   */
  private int ownerPid = -1;
  public int defaultState = 3;
  private String readerName;

  /**
   * Holds at most one callback per user handle.
   */
  private Map<Integer, IRFIDDeviceDataCallBack> callbacks = new HashMap<>();

  public static RfidConnectionManager getInstance() {

    if (instance == null) {
      instance = new RfidConnectionManager();
    }

    return instance;
  }

  /**
   * Returns null when nothing is registered for the handle.
   */
  public synchronized IRFIDDeviceDataCallBack getOwnerCallback(int userHandle) {
    Log.d(logTag, " getOwnerCallback " + " " + userHandle + " " + callbacks.get(userHandle));
    return callbacks.get(userHandle);
  }

  public int notifyCallbacks(ConnectionState code) {
    // A copy taken under the lock, so callbacks added or removed meanwhile do not break the loop
    Set<Map.Entry<Integer, IRFIDDeviceDataCallBack>> set;
    synchronized (this) {
      set = new HashMap<>(callbacks).entrySet();
    }

    // Entries whose remote callback failed are removed after the iteration
    List<Integer> failedEntries = new ArrayList<>();
    for (Map.Entry<Integer, IRFIDDeviceDataCallBack> entry : set) {
      IRFIDDeviceDataCallBack callback = entry.getValue();
      try {
        if (callback != null) {
          // The owner's callback is looked up again for each entry and compared by reference, so
          // only that exact object is skipped.
          if (callback != getOwnerCallback(getOwnerPid())) {
            if (android.os.Debug.isDebuggerConnected() || RfidApplication.debugLoggerEnabled)
              Log.d(logTag, "Notifying pid =  " + entry.getKey() + " reader = " + readerName + " callback " + callback);
            // Receivers get code.ordinal(), the constant's position in the enum.
            callback.a(code.ordinal(), readerName);
          }
        }
      } catch (RemoteException e) {
        e.printStackTrace();
        // Removal is deferred until the loop ends and goes through the synchronized removeCallback.
        failedEntries.add(entry.getKey());
      }
    }

    for (Integer pid : failedEntries) {
      removeCallback(pid, null);
    }
    // The result is 0 in every case, including when some callbacks failed.
    return 0;
  }

  public void setConnectionState(int connectionState) {
    if (android.os.Debug.isDebuggerConnected() || RfidApplication.debugLoggerEnabled)
      Log.d(logTag, " setRfidConnectionState " + connectionState);
    this.connectionState = connectionState;
  }

  public int getConnectionState() {
    return connectionState;
  }

  /**
   * Registering again under the same handle replaces the earlier callback. A null callback is
   * stored as a null entry, which notifyCallbacks skips.
   */
  public synchronized void addCallback(int userHandle, IRFIDDeviceDataCallBack mDataCallBack) {
    if (android.os.Debug.isDebuggerConnected() || RfidApplication.debugLoggerEnabled)
      Log.d(logTag,
        " removeBinderEntry userHandle " + userHandle + "mDataCallBack " + mDataCallBack);
      if (!callbacks.isEmpty()) {
        callbacks.remove(userHandle);
      }

      callbacks.put(userHandle, mDataCallBack);
  }

  /**
   * Removes by handle only; the callback argument appears only in the log, and notifyCallbacks
   * passes null for it.
   */
  public synchronized void removeCallback(int userHandle, IRFIDDeviceDataCallBack mDataCallBack) {
    if (android.os.Debug.isDebuggerConnected() || RfidApplication.debugLoggerEnabled)
      Log.d(logTag,
        " removeBinderEntry userHandle " + userHandle + "mDataCallBack " + mDataCallBack);
      if (!callbacks.isEmpty()) {
        callbacks.remove(userHandle);
      }
  }

  public void setOwnerPid(int pid) {
    Log.d(logTag, " setOwnerPid " + pid);
    this.ownerPid = pid;
  }

  public int getOwnerPid() {
    return ownerPid;
  }

  public void setReaderName(String readerName) {
    this.readerName = readerName;
  }
}
