/*
 * Holds an optional integer attribute number for the getattrinfo command, read from the command
 * text and written back as "getattrinfo .attnum" followed by the number only when one was
 * supplied.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GetAttrInfo extends Command {
    private int attnum;

    private Map<String, Boolean> flags;

    public GetAttrInfo() {
        flags = new HashMap<String, Boolean>();
        flags.put("attnum", false);
    }

    @Override
    public void parse(String command) {
        String[] tokens = command.split(",")[0].split("\\.");
        String v = ParamUtil.findValue(tokens, "attnum");
        if (!ParamUtil.isBlank(v)) {
            // Until a value is parsed, attnum stays 0 and its flag stays false, so toCommandString
            // writes only the command name.
            attnum = (int) ParamUtil.parseValue(v, "int", "");
            flags.put("attnum", true);
        }
    }

    @Override
    public String toCommandString() {
        StringBuilder builder = new StringBuilder();
        builder.append("GetAttrInfo".toLowerCase(Locale.ENGLISH));
        if (flags.get("attnum")) {
            builder.append(" ").append(".attnum".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(attnum);
        }
        return builder.toString();
    }
}
