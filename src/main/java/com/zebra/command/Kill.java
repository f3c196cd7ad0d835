/*
 * Parses and rebuilds the kill command. A TagReportFilter and PowerSelectOptions are parsed from
 * the whole command, then an optional hex password and a criteria index are read from the text
 * before the first comma. toCommandString writes the name, the filter and selection parameters,
 * and then each supplied value in a fixed order.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Kill extends Command {
    private long password;
    private short criteriaIndex;

    public TagReportFilter filter;

    public PowerSelectOptions selection;

    private Map<String, Boolean> flags;

    public Kill() {
        flags = new HashMap<String, Boolean>();
        flags.put("Password", false);
        flags.put("CriteriaIndex", false);
    }

    @Override
    public void parse(String command) {
        // Filter and selection are rebuilt on every parse, while flags are only ever switched on,
        // so values from an earlier parse can carry over into later output.
        String[] tokens = command.split(",")[0].split("\\.");
        filter = new TagReportFilter();
        filter.parseParams(command);
        selection = new PowerSelectOptions();
        selection.parseParams(command);
        String v = ParamUtil.findValue(tokens, "Password");
        if (!ParamUtil.isBlank(v)) {
            password = (long) ParamUtil.parseValue(v, "long", "Hex");
            flags.put("Password", true);
        }
        v = ParamUtil.findValue(tokens, "CriteriaIndex");
        if (!ParamUtil.isBlank(v)) {
            criteriaIndex = (short) ParamUtil.parseValue(v, "short", "");
            flags.put("CriteriaIndex", true);
        }
    }

    @Override
    public String toCommandString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Kill".toLowerCase(Locale.ENGLISH));
        if (filter != null) {
            builder.append(filter.toParameterString());
        }
        if (selection != null) {
            builder.append(selection.toParameterString());
        }
        if (flags.get("Password")) {
            builder.append(" ").append(".Password".toLowerCase(Locale.ENGLISH)).append(" ");
            // The long password is written as uppercase hex with at least two digits, so 0xA gives
            // "0A", matching the hex parse above.
            builder.append(String.format("%02X", password));
        }
        if (flags.get("CriteriaIndex")) {
            builder.append(" ").append(".CriteriaIndex".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(criteriaIndex);
        }
        return builder.toString();
    }
}
