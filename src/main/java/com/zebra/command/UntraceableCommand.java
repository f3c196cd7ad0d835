/*
 * Parses an untraceable command line into select, query and access option objects plus a hex
 * password and a criteria index, and rebuilds the command string in that order. Presence entries
 * record which of the two scalars parse found, and only those are written.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Untraceable<br>
 * 1 untraceable<br>
 * 2 Select - TagReportFilter<br>
 * 3 Query - PowerSelectOptions<br>
 * 4 Access - EpcDisplayOptions<br>
 * 5 Password<br>
 * 6 CriteriaIndex<br>
 */
public class UntraceableCommand extends Command {
    public TagReportFilter select;                    // 2
    public PowerSelectOptions query;                    // 3
    /**
     * Public like select and query, and null until parse creates it.
     */
    public EpcDisplayOptions access;                    // 4
    private long password;                    // 5
    private short criteriaIndex;            // 6

    private Map<String, Boolean> presence;

    public UntraceableCommand() {
        presence = new HashMap<>();
        presence.put("Password", false);     // 5
        presence.put("CriteriaIndex", false);   // 6
    }

    @Override
    public void parse(String cmdLine) {
        // Scalars are looked up only in the text before the first comma, while the three option
        // objects parse the full line.
        String[] paramAry = cmdLine.split(",")[0].split("\\.");

        select = new TagReportFilter();  // 2
        select.parseParams(cmdLine);

        query = new PowerSelectOptions(); // 3
        query.parseParams(cmdLine);

        access = new EpcDisplayOptions(); // 4
        access.parseParams(cmdLine);

        // 5
        String sValue = ParamUtil.findValue(paramAry, "Password");
        if (!ParamUtil.isBlank(sValue)) {
            // Hex parse: "a0" gives 160, written back as " .password A0".
            password = (Long) ParamUtil.parseValue(sValue, "long", "Hex");
            presence.put("Password", true);
        }

        // 6
        sValue = ParamUtil.findValue(paramAry, "CriteriaIndex");
        if (!ParamUtil.isBlank(sValue)) {
            // Decimal short; out-of-range or non-numeric text throws NumberFormatException.
            criteriaIndex = (Short) ParamUtil.parseValue(sValue, "short", "");
            presence.put("CriteriaIndex", true);
        }
    }

    @Override
    public String toCommandString() {
        // The option objects are skipped while null, so a never-parsed instance prints only
        // "untraceable".
        StringBuilder cmd = new StringBuilder();
        cmd.append("untraceable".toLowerCase(Locale.ENGLISH));

        // select
        if (this.select != null)
            cmd.append(select.toParameterString());

        // query
        if (this.query != null)
            cmd.append(query.toParameterString());

        // access
        if (this.access != null)
            cmd.append(access.toParameterString());

        if (presence.get("Password")) // 5
            cmd.append(" " + ".Password".toLowerCase(Locale.ENGLISH) + " ").append(String.format("%02X", password));

        if (presence.get("CriteriaIndex"))  // 6
            cmd.append(" " + ".CriteriaIndex".toLowerCase(Locale.ENGLISH) + " ").append(criteriaIndex);

        return cmd.toString();
    }
}
