/*
 * Builds and parses the getdeviceinfo command, whose three valueless switches, battery,
 * temperature and power, each request one item. A switch can be set by parse, from its presence
 * among the tokens, or by its setter. toCommandString writes a switch only when it is both marked
 * in flags and true.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GetDeviceInfo extends Command {
    private boolean battery;
    private boolean temperature;
    private boolean power;

    private Map<String, Boolean> flags;

    public GetDeviceInfo() {
        flags = new HashMap<String, Boolean>();
        flags.put("battery", false);
        flags.put("temperature", false);
        flags.put("power", false);
    }

    @Override
    public void parse(String command) {
        String[] tokens = command.split(",")[0].split("\\.");
        // Each absent switch resets its field to false but leaves its flag as it was, and the
        // false field alone keeps the switch out of the output.
        boolean b = ParamUtil.containsPrefix(tokens, "battery");
        if (b) {
            flags.put("battery", true);
            battery = true;
        } else {
            battery = false;
        }
        b = ParamUtil.containsPrefix(tokens, "temperature");
        if (b) {
            flags.put("temperature", true);
            temperature = true;
        } else {
            temperature = false;
        }
        b = ParamUtil.containsPrefix(tokens, "power");
        if (b) {
            flags.put("power", true);
            power = true;
        } else {
            power = false;
        }
    }

    /**
     * The setter marks the flag even when the value is false. For example, setBattery(false)
     * leaves the flag true and battery false, so toCommandString writes no .battery.
     */
    public void setBattery(boolean battery) {
        flags.put("battery", true);
        this.battery = battery;
    }

    @Override
    public String toCommandString() {
        StringBuilder builder = new StringBuilder();
        builder.append("GetDeviceInfo".toLowerCase(Locale.ENGLISH));
        if (flags.get("battery") && battery) {
            builder.append(" ").append(".battery".toLowerCase(Locale.ENGLISH));
        }
        if (flags.get("temperature") && temperature) {
            builder.append(" ").append(".temperature".toLowerCase(Locale.ENGLISH));
        }
        if (flags.get("power") && power) {
            builder.append(" ").append(".power".toLowerCase(Locale.ENGLISH));
        }
        return builder.toString();
    }

    public void setTemperature(boolean temperature) {
        flags.put("temperature", true);
        this.temperature = temperature;
    }

    public void setPower(boolean power) {
        flags.put("power", true);
        this.power = power;
    }
}
