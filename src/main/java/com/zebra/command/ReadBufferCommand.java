/*
 * Parses a readbuffer command line into select and query options, a hex password, a word pointer,
 * a bit count and a criteria index, then writes them back. parse sets a presence entry for each
 * scalar it finds, and toCommandString appends only those, after the command word and the option
 * text.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * ReadBufferCommand<br>
 * 1 readbuffer<br>
 * 2 select<br>
 * 3 query<br>
 * 4 Password<br>
 * 5 wordptr<br>
 * 6 bitcount<br>
 * 7 CriteriaIndex<br>
 */
public class ReadBufferCommand extends Command {
    public TagReportFilter select;                    // 2
    public PowerSelectOptions query;                    // 3
    private long password;                    // 4
    private int wordPtr;                    // 5
    private int bitCount;                    // 6
    private short criteriaIndex;            // 7

    private Map<String, Boolean> presence;

    /**
     * Seeds all four keys so presence.get never returns null when unboxed.
     */
    public ReadBufferCommand() {
        presence = new HashMap<>();
        presence.put("Password", false);    // 4
        presence.put("wordptr", false);     // 5
        presence.put("bitcount", false);    // 6
        presence.put("CriteriaIndex", false); // 7
    }

    @Override
    public void parse(String cmdLine) {
        // Parameters come from the text before the first comma, split on dots: "readbuffer
        // .wordptr 2 .bitcount 32" gives "wordptr 2 " and "bitcount 32" among the pieces.
        String[] paramAry = cmdLine.split(",")[0].split("\\.");

        select = new TagReportFilter();  // 2
        select.parseParams(cmdLine);

        query = new PowerSelectOptions(); // 3
        query.parseParams(cmdLine);

        // 4
        String sValue = ParamUtil.findValue(paramAry, "Password");
        // Hex parse, so "ff" becomes 255; an upper-case keyword such as ".Password" is not matched
        // because findValue compares against the lower-cased name.
        if (!ParamUtil.isBlank(sValue)) {
            password = (Long) ParamUtil.parseValue(sValue, "long", "Hex");
            presence.put("Password", true);
        }

        // 5
        sValue = ParamUtil.findValue(paramAry, "wordptr");
        if (!ParamUtil.isBlank(sValue)) {
            // Decimal; a non-numeric value throws NumberFormatException.
            wordPtr = (Integer) ParamUtil.parseValue(sValue, "int", "");
            presence.put("wordptr", true);
        }

        // 6
        sValue = ParamUtil.findValue(paramAry, "bitcount");
        if (!ParamUtil.isBlank(sValue)) {
            bitCount = (Integer) ParamUtil.parseValue(sValue, "int", "");
            presence.put("bitcount", true);
        }

        // 7
        sValue = ParamUtil.findValue(paramAry, "CriteriaIndex");
        if (!ParamUtil.isBlank(sValue)) {
            criteriaIndex = (Short) ParamUtil.parseValue(sValue, "short", "");
            presence.put("CriteriaIndex", true);
        }
    }

    @Override
    public String toCommandString() {
        StringBuilder cmd = new StringBuilder();
        cmd.append("readbuffer".toLowerCase(Locale.ENGLISH));

        // select
        if (this.select != null)
            cmd.append(select.toParameterString());

        // query
        if (this.query != null)
            cmd.append(query.toParameterString());

        // Printed as upper-case hex with at least two digits, e.g. 255 gives " .password FF",
        // which the hex parse reads back unchanged.
        if (presence.get("Password")) // 4
            cmd.append(" " + ".Password".toLowerCase(Locale.ENGLISH) + " ").append(String.format("%02X", password));

        if (presence.get("wordptr"))   // 5
            cmd.append(" " + ".wordptr".toLowerCase(Locale.ENGLISH) + " ").append(wordPtr);

        if (presence.get("bitcount"))  // 6
            cmd.append(" " + ".bitcount".toLowerCase(Locale.ENGLISH) + " ").append(bitCount);

        if (presence.get("CriteriaIndex"))  // 7
            cmd.append(" " + ".CriteriaIndex".toLowerCase(Locale.ENGLISH) + " ").append(criteriaIndex);

        return cmd.toString();
    }
}
