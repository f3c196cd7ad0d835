/*
 * Parses a power notification: the cause text and three float readings, each looked up by label
 * among the reply's comma-separated fields through ParamUtil. Only non-blank values are parsed, so
 * a missing cause stays null and a missing reading stays 0.0f.
 */
package com.zebra.command;

// Specifies the notification parameters available when listening for a Power Event
public class PowerEvent extends NotificationEvent {
    public String cause;
    public float voltage;
    public float current;
    public float power;

    public static PowerEvent parse(String response) {
        String[] parts = response.split(",", -1);
        PowerEvent result = new PowerEvent();
        String cause = ParamUtil.findColonValue(parts, "Cause");
        if (!ParamUtil.isBlank(cause)) {
            result.cause = cause;
        }
        String voltage = ParamUtil.findColonValue(parts, "Voltage");
        if (!ParamUtil.isBlank(voltage)) {
            // The cast to Float unboxes into the primitive field, so parseValue must return a
            // Float for the "float" type or the cast throws ClassCastException.
            result.voltage = (Float) ParamUtil.parseValue(voltage, "float", "");
        }
        String current = ParamUtil.findColonValue(parts, "Current");
        if (!ParamUtil.isBlank(current)) {
            result.current = (Float) ParamUtil.parseValue(current, "float", "");
        }
        String power = ParamUtil.findColonValue(parts, "Power");
        if (!ParamUtil.isBlank(power)) {
            result.power = (Float) ParamUtil.parseValue(power, "float", "");
        }
        return result;
    }
}
