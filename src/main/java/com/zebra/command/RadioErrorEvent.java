/*
 * Parses a radio error notification, taking the error text and the error number by label from the
 * reply's comma-separated fields through ParamUtil. Blank or absent values leave radioError null
 * and errorNumber 0, so 0 cannot tell a missing number apart from a real one.
 */
package com.zebra.command;

// Specifies the notification parameters available when listening for a Radio Error Event
public class RadioErrorEvent extends NotificationEvent {
    public String radioError;
    public int errorNumber;

    public static RadioErrorEvent parse(String response) {
        String[] parts = response.split(",", -1);
        RadioErrorEvent result = new RadioErrorEvent();
        String radioError = ParamUtil.findColonValue(parts, "Radio Error");
        if (!ParamUtil.isBlank(radioError)) {
            result.radioError = radioError;
        }
        String errorNumber = ParamUtil.findColonValue(parts, "Error Number");
        if (!ParamUtil.isBlank(errorNumber)) {
            result.errorNumber = (Integer) ParamUtil.parseValue(errorNumber, "int", "");
        }
        return result;
    }
}
