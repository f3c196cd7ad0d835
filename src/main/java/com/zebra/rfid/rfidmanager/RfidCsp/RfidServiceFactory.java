/*
 * Maps a configuration characteristic name to a new handler for it, comparing the name against
 * each public constant in turn and returning null when none matches. Each call builds a fresh
 * handler bound to the given context, so per-request state such as a handler's flags starts anew.
 * A null name throws NullPointerException at the first equals.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;

/**
 * Factory class to create handler objects for each CSP Characteristic.
 * Returns null for unknown types.
 */
public class RfidServiceFactory {
    /**
     * These fields are public, static and not final, so code that reassigns one changes which name
     * createService matches. Matching is exact and case-sensitive.
     */
    public static String managerName = "RFIDManager";
    public static String serviceName = "RFIDService";
    public static String versionName = "Version";
    public static String beeperName = "Beeper";
    public static String dataReportingName = "RFIDDataReporting";
    public static String advancedConfigName = "AdvancedConfiguration";
    public static String regulatoryConfigName = "RegulatoryConfiguration";
    public static String triggerConfigName = "TriggerConfiguration";
    public static String queryOptionsName = "QueryOptions";
    public static String easyTextOptionsName = "EasyTextInterfaceOptions";
    public static String easyTextNotificationsName = "EasyTextInterfaceNotifications";
    public static String resetReaderName = "ResetReader";
    public static String firmwareUpdateName = "FirmwareUpdate";
    public static String exportSettingsName = "ExportSettings";
    /**
     * Matches configName in AntennaConfigurationHandler, which queries parameter values under this
     * same name; setAttributeName pairs with SetAttributeHandler in the same way.
     */
    public static String antennaConfigName = "AntennaConfiguration";
    public static String setAttributeName = "SetAttribute";


    public ParamHandler createService(String name, Context context) {
        if (name.equals(managerName)) {
            return new RfidConfigHandler(context);
        }
        if (name.equals(serviceName)) {
            // The RFIDService name yields the battery notification handler, not a handler named
            // after the service.
            return new BatteryNotificationHandler(context);
        }
        if (name.equals(versionName)) {
            return new ReaderVersionHandler(context);
        }
        if (name.equals(beeperName)) {
            return new BeepParamHandler(context);
        }
        if (name.equals(dataReportingName)) {
            return new TagReportParamHandler(context);
        }
        if (name.equals(advancedConfigName)) {
            return new RadioParamHandler(context);
        }
        if (name.equals(regulatoryConfigName)) {
            return new RegulatoryConfigHandler(context);
        }
        if (name.equals(triggerConfigName)) {
            return new TriggerConfigHandler(context);
        }
        if (name.equals(queryOptionsName)) {
            return new QueryOptionsHandler(context);
        }
        if (name.equals(easyTextOptionsName)) {
            return new EchoCrcParamHandler(context);
        }
        if (name.equals(easyTextNotificationsName)) {
            return new NotificationsHandler(context);
        }
        if (name.equals(resetReaderName)) {
            return new ResetReaderHandler(context);
        }
        if (name.equals(firmwareUpdateName)) {
            return new FirmwareUpdateHandler(context);
        }
        if (name.equals(exportSettingsName)) {
            return new ExportSettingsHandler(context);
        }
        if (name.equals(antennaConfigName)) {
            return new AntennaConfigurationHandler(context);
        }
        if (name.equals(setAttributeName)) {
            return new SetAttributeHandler(context);
        }
        return null;
    }
}
