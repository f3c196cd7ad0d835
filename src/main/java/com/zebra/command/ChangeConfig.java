/*
 * Carries one optional Mode, taken from the command text or set directly, and writes it as
 * "changeconfig .mode" followed by the mode's name only when a mode was supplied.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ChangeConfig extends Command {
    private ConfigAction mode;

    private Map<String, Boolean> flags;

    public ChangeConfig() {
        flags = new HashMap<String, Boolean>();
        flags.put("Mode", false);
    }

    /**
     * Setting the mode marks it as supplied, so the next toCommandString call includes it.
     */
    public void setMode(ConfigAction mode) {
        flags.put("Mode", true);
        this.mode = mode;
    }

    @Override
    public void parse(String command) {
        String[] tokens = command.split(",")[0].split("\\.");
        String v = ParamUtil.findValue(tokens, "Mode");
        if (!ParamUtil.isBlank(v)) {
            // The text is mapped to a ConfigAction by name, and toCommandString writes it back
            // with getName.
            mode = ConfigAction.fromName(v);
            flags.put("Mode", true);
        }
    }

    @Override
    public String toCommandString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ChangeConfig".toLowerCase(Locale.ENGLISH));
        if (flags.get("Mode")) {
            builder.append(" ").append(".Mode".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(mode.getName());
        }
        return builder.toString();
    }
}
