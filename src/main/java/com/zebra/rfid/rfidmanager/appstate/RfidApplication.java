/*
 * Holds process-wide reader, service and feature state in public static fields that other classes
 * read and write directly; the Application subclass adds nothing to startup. resetConnection
 * clears data tied to a connected reader. resetAttachState returns the attach fields to their
 * detached defaults. loadStateFlags copies nine ON/OFF preferences into boolean flags. Only the
 * fields marked volatile guarantee that writes are visible to other threads; the rest, including
 * operationInProgress and operationBound, carry no such guarantee.
 */
package com.zebra.rfid.rfidmanager.appstate;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.Window;

import com.zebra.command.BatteryEvent;
import com.zebra.command.TemperatureEvent;
import com.zebra.command.SetRegulatoryCommand;
import com.zebra.rfid.rfidmanager.firmwareupdate.model.FirmwareFileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class RfidApplication extends Application {

  public static volatile TemperatureEvent temperatureEvent;
  public static volatile String firmwareFileName;
  public static volatile String firmwareFolder;
  public static ArrayList<String> supportedRegions = new ArrayList<>();
  public static String attachStatus = "DETACHED";
  public static String deviceType = "RFID_DEVICE";
  /**
   * Its default 0 and serviceState's default 2 are the values resetAttachState restores; the
   * settings screen compares both with ConnectionState codes.
   */
  public static int readerAttachState = 0;
  public static int serviceState = 2;
  /**
   * The settings screen sends a command only while this is true, clears it after sending, and then
   * polls until something sets it true again.
   */
  public static boolean operationBound = false;
  public static boolean radioUpdate = false;
  public static SetRegulatoryCommand regulatoryCommand;
  public static BatteryEvent batteryEvent = null;
  public static int retryCount = 0;
  public static int componentIndex = 0;
  public static ArrayList<FirmwareFileEntry> firmwareUpdates = null;
  public static boolean firmwareUpdating = false;
  public static boolean installationInProgress = false;
  public static Window currentWindow;
  public static boolean alertShown = false;
  public static boolean initialized;
  /**
   * Changed only through beginOperation and endOperation. Calls are not counted, so two begins
   * followed by one end leave it false.
   */
  private static boolean operationInProgress = false;
  public static volatile boolean notificationControlEnabled = false;
  public static volatile boolean realtimeLoggerEnabled = false;
  public static volatile  boolean bufferedLogsEnabled = false;
  public static  volatile boolean debugLoggerEnabled = false;
  public static volatile boolean batteryEnabled = false;
  public static volatile boolean batteryBeepEnabled = false;
  public static volatile boolean temperatureEnabled = false;
  public static volatile boolean attachDetachEnabled = false;
  public static String lastMessage;
  public static volatile  int batteryCharge = 0;
  public static  volatile int temperatureValue = 0;
  public static  volatile String batteryStatus= "Discharging";
  public static  volatile String chargingSource = "None";
  public static Hashtable<String, String> settings = new Hashtable<String, String> ();
  public static volatile boolean updateRequested =  false;
  public static volatile int batteryWarnLevel = 20;
  public static boolean batteryAlertShown = false;
  public static boolean sessionActive = false;
  public static boolean notificationShown = false;
  public static File cacheDirectory;
  public static boolean firmwareUpdateEnabled;
  public static volatile boolean pendingReset = false;
  public static volatile boolean regionChanged = false;
  @Override
  public void onCreate() {
    super.onCreate();
  }



  public static void setNotificationShown(boolean state) {
    notificationShown = state;
  }

  public static boolean getOperationInProgress() {
    return operationInProgress;
  }

  public static void beginOperation()
  {
    operationInProgress = true;
  }

  public static void endOperation()
  {
    operationInProgress = false;
  }
  /**
   * Clears reader-specific data but leaves the attach and service state untouched.
   * supportedRegions is emptied in place, so any other holder of that list sees it empty too.
   */
  public static void resetConnection()
  {
    regulatoryCommand = null;
    batteryEvent = null;
    RfidApplication.supportedRegions.clear();
    RfidApplication.operationBound = false;
    RfidApplication.batteryCharge = 0;
    RfidApplication.batteryAlertShown = false;
  }

  /**
   * Also clears operationBound, so a reader detach blocks new settings commands just as a lost
   * connection does.
   */
  public static void resetAttachState()
  {
    attachStatus = "DETACHED";
    readerAttachState = 0;
    serviceState = 2;

     operationBound = false;
  }

  public static boolean getNotificationShown() {
    return notificationShown;
  }

  public static String selectedDevice = null;
  public static boolean backgroundMode = false;
  public static boolean scanningEnabled = false;
  public static boolean pairingMode = false;

  /**
   * Each key is read with a default of "OFF", so a missing key disables its flag. The test ignores
   * case: "on" or "On" enables the flag, and any other value, such as "YES", disables it.
   */
  public static void loadStateFlags(SharedPreferences settings) {
    String tempvalue = settings.getString("STATE_TEMPERATURE", "OFF");

    if(tempvalue.equalsIgnoreCase("ON"))
      temperatureEnabled = true;
    else
      temperatureEnabled = false;

    tempvalue = settings.getString("STATE_BATTERY", "OFF");

    if(tempvalue.equalsIgnoreCase("ON"))
      batteryEnabled = true;
    else
      batteryEnabled = false;

    tempvalue = settings.getString("STATE_ATTACHDETACH", "OFF");

    if(tempvalue.equalsIgnoreCase("ON"))
      attachDetachEnabled = true;
    else
      attachDetachEnabled = false;

    tempvalue = settings.getString("STATE_NOTIFICATION_CONTROL", "OFF");

    if(tempvalue.equalsIgnoreCase("ON"))
      notificationControlEnabled = true;
    else
      notificationControlEnabled = false;

    // The key names do not all follow the STATE_ pattern; each must match the name under which the
    // value was stored.
    tempvalue = settings.getString("BATTERYBEEPSTATE_SERVICE", "OFF");
    if(tempvalue.equalsIgnoreCase("ON"))
      batteryBeepEnabled = true;
    else
      batteryBeepEnabled = false;


    tempvalue = settings.getString("REALTIMELOGGER_STATE", "OFF");
    if(tempvalue.equalsIgnoreCase("ON"))
      realtimeLoggerEnabled = true;
    else
      realtimeLoggerEnabled = false;


    tempvalue = settings.getString("BUFFEREDLOGS_STATE", "OFF");
    if(tempvalue.equalsIgnoreCase("ON"))
      bufferedLogsEnabled = true;
    else
      bufferedLogsEnabled = false;

    tempvalue = settings.getString("DEBUGLOGGER_STATE", "OFF");
    if(tempvalue.equalsIgnoreCase("ON"))
      debugLoggerEnabled = true;
    else
      debugLoggerEnabled = false;

    // Unlike the other flags set here, firmwareUpdateEnabled is not volatile.
    tempvalue = settings.getString("STATE_FIRMWAREUPDATE", "OFF");

    if(tempvalue.equalsIgnoreCase("ON"))
      firmwareUpdateEnabled = true;
    else
      firmwareUpdateEnabled = false;
  }
}
