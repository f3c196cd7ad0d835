/*
 * Builds a battery notification from a comma-separated reply by looking up each labelled value
 * through ParamUtil; labels that are missing or blank leave cause null and level 0.
 */
package com.zebra.command;

// Specifies the notification parameters available when listening for a Battery Event
public class BatteryEvent extends NotificationEvent {
    public String cause;
    public int level;
    public boolean charging;

    public static BatteryEvent parse(String response) {
        String[] parts = response.split(",", -1);
        BatteryEvent result = new BatteryEvent();
        String cause = ParamUtil.findColonValue(parts, "Cause");
        if (!ParamUtil.isBlank(cause)) {
            result.cause = cause;
        }
        String level = ParamUtil.findColonValue(parts, "Level");
        if (!ParamUtil.isBlank(level)) {
            result.level = (Integer) ParamUtil.parseValue(level, "int", "");
        }
        // charging ends up false both when the label is absent and when its value parses as false.
        result.charging = ParamUtil.containsPrefix(parts, "Charging") ? ((Boolean) ParamUtil.parseValue(ParamUtil.findColonValue(parts, "Charging"), "boolean", "")).booleanValue() : false;
        return result;
    }
}
