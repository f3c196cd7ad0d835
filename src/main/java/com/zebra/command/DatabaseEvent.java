/*
 * Builds a database notification by looking up the event text and the used and remaining entry
 * counts among the reply's comma-separated fields through ParamUtil. Each field is set only when
 * its value is not blank per ParamUtil.isBlank, so a missing count reads as 0, the same as a real
 * zero, and a missing event stays null.
 */
package com.zebra.command;

// Specifies the notification parameters available when listening for a Database Event
public class DatabaseEvent extends NotificationEvent {
    public String event;
    public int entriesUsed;
    public int entriesRemaining;

    public static DatabaseEvent parse(String response) {
        String[] parts = response.split(",", -1);
        DatabaseEvent result = new DatabaseEvent();
        String event = ParamUtil.findColonValue(parts, "Database Event");
        if (!ParamUtil.isBlank(event)) {
            result.event = event;
        }
        String entriesUsed = ParamUtil.findColonValue(parts, "Entries Used");
        if (!ParamUtil.isBlank(entriesUsed)) {
            result.entriesUsed = (Integer) ParamUtil.parseValue(entriesUsed, "int", "");
        }
        String entriesRemaining = ParamUtil.findColonValue(parts, "Entries Remaining");
        if (!ParamUtil.isBlank(entriesRemaining)) {
            result.entriesRemaining = (Integer) ParamUtil.parseValue(entriesRemaining, "int", "");
        }
        return result;
    }
}
