/*
 * Parses and rebuilds the connect command, which has two valueless switches, override and
 * disableLowPower, and an optional password. parse marks each parameter it finds in flags, and
 * toCommandString writes only the marked ones.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Connect extends Command {
    private boolean override;
    private boolean disableLowPower;
    private String password;

    private Map<String, Boolean> flags;

    public Connect() {
        flags = new HashMap<String, Boolean>();
        flags.put("override", false);
        flags.put("disableLowPower", false);
        flags.put("password", false);
    }

    @Override
    public void parse(String command) {
        String[] tokens = command.split(",")[0].split("\\.");
        // A switch is turned on by being present among the tokens. When it is absent, its field is
        // reset to false, and because toCommandString also needs the field to be true, the switch
        // is then left out.
        boolean b = ParamUtil.containsPrefix(tokens, "override");
        if (b) {
            flags.put("override", true);
            override = true;
        } else {
            override = false;
        }
        b = ParamUtil.containsPrefix(tokens, "disableLowPower");
        if (b) {
            flags.put("disableLowPower", true);
            disableLowPower = true;
        } else {
            disableLowPower = false;
        }
        String v = ParamUtil.findValue(tokens, "password");
        if (!ParamUtil.isBlank(v)) {
            // Unlike the hex passwords of the other commands, this password is kept as the raw
            // string found for the key and written back unchanged.
            password = v;
            flags.put("password", true);
        }
    }

    @Override
    public String toCommandString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Connect".toLowerCase(Locale.ENGLISH));
        if (flags.get("override") && override) {
            builder.append(" ").append(".override".toLowerCase(Locale.ENGLISH));
        }
        if (flags.get("disableLowPower") && disableLowPower) {
            builder.append(" ").append(".disableLowPower".toLowerCase(Locale.ENGLISH));
        }
        if (flags.get("password")) {
            builder.append(" ").append(".password".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(password);
        }
        return builder.toString();
    }
}
