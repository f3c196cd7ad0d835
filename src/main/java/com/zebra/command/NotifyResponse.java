/*
 * Turns a reader notification into its typed event by choosing the parser from the type name, then
 * handing the raw reply text to that class's static parse.
 */
package com.zebra.command;

class NotifyResponse {

    /**
     * Creates the notification for the given notification type, or null for an unknown type.
     */
    public static NotificationEvent create(String notificationType, String response){
        NotificationEvent notification = null;
        // Names must match one of the ten cases exactly, including case; there is no default
        // branch, so anything else falls through with notification still null. A null
        // notificationType makes the String switch throw NullPointerException.
        switch (notificationType){
            case "StartOperation":
                notification = StartOperation.parse(response);
                break;
            case "StopOperation":
                notification = StopOperation.parse(response);
                break;
            case "OperEndSummary":
                notification = OperEndSummary.parse(response);
                break;
            case "TriggerEvent":
                notification = TriggerEvent.parse(response);
                break;
            case "BatteryEvent":
                notification = BatteryEvent.parse(response);
                break;
            case "TemperatureEvent":
                notification = TemperatureEvent.parse(response);
                break;
            case "PowerEvent":
                notification = PowerEvent.parse(response);
                break;
            case "BatchModeEvent":
                notification = BatchModeEvent.parse(response);
                break;
            case "DatabaseEvent":
                notification = DatabaseEvent.parse(response);
                break;
            case "RadioErrorEvent":
                notification = RadioErrorEvent.parse(response);
                break;
        }
        return notification;
    }
}
