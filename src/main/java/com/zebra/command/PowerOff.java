/*
 * Parses and rebuilds the poweroff command with two valueless switches, Sled and Radio, each
 * written only when it is marked in flags and its field is true.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PowerOff extends Command {
    private boolean sled;
    private boolean radio;

    private Map<String, Boolean> flags;

    public PowerOff() {
        flags = new HashMap<String, Boolean>();
        flags.put("Sled", false);
        flags.put("Radio", false);
    }

    @Override
    public void parse(String command) {
        String[] tokens = command.split(",")[0].split("\\.");
        // A present switch sets both its field and its flag; an absent one resets only the field,
        // which is enough to keep it out of the output.
        boolean b = ParamUtil.containsPrefix(tokens, "Sled");
        if (b) {
            flags.put("Sled", true);
            sled = true;
        } else {
            sled = false;
        }
        b = ParamUtil.containsPrefix(tokens, "Radio");
        if (b) {
            flags.put("Radio", true);
            radio = true;
        } else {
            radio = false;
        }
    }

    /**
     * Radio can be set directly but Sled has no setter, so Sled comes only from parse.
     * setRadio(false) marks the flag yet writes nothing.
     */
    public void setRadio(boolean radio) {
        flags.put("Radio", true);
        this.radio = radio;
    }

    @Override
    public String toCommandString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PowerOff".toLowerCase(Locale.ENGLISH));
        if (flags.get("Sled") && sled) {
            builder.append(" ").append(".Sled".toLowerCase(Locale.ENGLISH));
        }
        if (flags.get("Radio") && radio) {
            builder.append(" ").append(".Radio".toLowerCase(Locale.ENGLISH));
        }
        return builder.toString();
    }
}
