/*
 * Reads whether the enable and disable flags appear on a setuniquereport line and writes them back
 * as bare keywords, enable first.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * SetUniqueReportCommand
 * 1 setuniquereport
 * 2 enable
 * 3 disable
 */
public class SetUniqueReportCommand extends Command {
    private boolean enable;
    private boolean disable;

    /**
     * Marks which flags parse found; seeded false so toCommandString can unbox each entry.
     */
    private Map<String, Boolean> presence;

    public SetUniqueReportCommand() {
        presence = new HashMap<>();
        presence.put("enable", false);
        presence.put("disable", false);
    }

    @Override
    public void parse(String cmdLine) {
        String[] paramAry = cmdLine.split(",")[0].split("\\.");

        // enable
        if (ParamUtil.containsPrefix(paramAry, "enable")) {
            // The match ignores case and needs only a prefix, so ".Enable" or ".enabled" both set
            // it; both flags can be set at once and neither overrides the other.
            presence.put("enable", true);
            enable = true;
        } else
            enable = false;

        // disable
        if (ParamUtil.containsPrefix(paramAry, "disable")) {
            presence.put("disable", true);
            disable = true;
        } else
            disable = false;
    }

    @Override
    public String toCommandString() {
        StringBuilder cmd = new StringBuilder();

        // With neither flag the result is just "setuniquereport".
        cmd.append("setuniquereport".toLowerCase(Locale.ENGLISH));

        // enable boolean
        if (presence.get("enable"))
            if (enable)
                cmd.append(" " + ".enable".toLowerCase(Locale.ENGLISH));

        // disable boolean
        if (presence.get("disable"))
            if (disable)
                cmd.append(" " + ".disable".toLowerCase(Locale.ENGLISH));

        return cmd.toString();
    }
}
