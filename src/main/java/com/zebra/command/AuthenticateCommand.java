/*
 * Converts an authenticate command line to fields and back into a command string. parse reads the
 * dot-separated parameters before the first comma, passes the whole line to the select and query
 * option objects, and records in the presence map each optional parameter it finds;
 * toCommandString appends the command word, the option text and, in fixed order, only the
 * parameters marked present. Before parse runs, the output is just "authenticate".
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * AuthenticateCommand<br>
 * 1 authenticate<br>
 * 2 select<br>
 * 3 query<br>
 * 4 MsgData<br>
 * 5 MsgLen<br>
 * 6 RespLength<br>
 * 7 csi<br>
 * 8 SentResp<br>
 * 9 StoreResp<br>
 * 10 IncrespLen<br>
 * 11 ExcrespLen<br>
 * 12 CriteriaIndex<br>
 */
public class AuthenticateCommand extends Command {
    public TagReportFilter select;                    // 2
    public PowerSelectOptions query;                    // 3
    private String msgData;                    // 4
    private int msgLen;                        // 5
    private int respLength;                    // 6
    private short csi;                            // 7
    private boolean sentResp;                    // 8
    private boolean storeResp;                    // 9
    private boolean incRespLen;                // 10
    private boolean excRespLen;                // 11
    private short criteriaIndex;                // 12
    /**
     * True for a key once parse has found that parameter; toCommandString writes nothing for a
     * false entry.
     */
    private Map<String, Boolean> presence;

    /**
     * Seeding every key keeps the unboxing presence.get calls in toCommandString from meeting
     * null.
     */
    public AuthenticateCommand() {
        presence = new HashMap<>();
        presence.put("MsgData", false);         // 4
        presence.put("MsgLen", false);          // 5
        presence.put("RespLength", false);      // 6
        presence.put("csi", false);             // 7
        presence.put("SentResp", false);        // 8
        presence.put("StoreResp", false);       // 9
        presence.put("IncrespLen", false);      // 10
        presence.put("ExcrespLen", false);      // 11
        presence.put("CriteriaIndex", false);   // 12
    }

    @Override
    public void parse(String cmdLine) {
        // Example: "authenticate .msgdata 0A0B .msglen 16,x" is cut at the comma and split into
        // "authenticate ", "msgdata 0A0B " and "msglen 16"; only these pieces are searched for the
        // scalar parameters below.
        String[] paramAry = cmdLine.split(",")[0].split("\\.");

        select = new TagReportFilter();  // 2
        // The option objects read the full line, including anything after the first comma.
        select.parseParams(cmdLine);

        query = new PowerSelectOptions(); // 3
        query.parseParams(cmdLine);

        // 4
        String sValue = ParamUtil.findValue(paramAry, "MsgData");
        // findValue lower-cases the keyword but compares it case-sensitively, so only a lower-case
        // parameter such as "msgdata 0A0B" matches; the value is the trimmed text after its first
        // space, here "0A0B", kept as text.
        if (!ParamUtil.isBlank(sValue)) {
            msgData = sValue;
            presence.put("MsgData", true);
        }

        // 5
        sValue = ParamUtil.findValue(paramAry, "MsgLen");
        if (!ParamUtil.isBlank(sValue)) {
            // Decimal parse; a non-numeric value throws NumberFormatException out of parse, so
            // later parameters are not read.
            msgLen = (Integer) ParamUtil.parseValue(sValue, "int", "");
            presence.put("MsgLen", true);
        }

        // 6
        sValue = ParamUtil.findValue(paramAry, "RespLength");
        if (!ParamUtil.isBlank(sValue)) {
            respLength = (Integer) ParamUtil.parseValue(sValue, "int", "");
            presence.put("RespLength", true);
        }

        // 7
        sValue = ParamUtil.findValue(paramAry, "csi");
        if (!ParamUtil.isBlank(sValue)) {
            csi = (Short) ParamUtil.parseValue(sValue, "short", "");
            presence.put("csi", true);
        }

        // - 8
        if (ParamUtil.containsPrefix(paramAry, "SentResp")) {
            // Flags carry no value; containsPrefix ignores case and needs only a prefix, so a
            // parameter like "SentResponse" also sets this one.
            presence.put("SentResp", true);
            sentResp = true;
        } else
            sentResp = false;

        // - 9 StoreResp
        if (ParamUtil.containsPrefix(paramAry, "StoreResp")) {
            presence.put("StoreResp", true);
            storeResp = true;
        } else
            storeResp = false;

        // - 10 IncrespLen
        if (ParamUtil.containsPrefix(paramAry, "IncrespLen")) {
            presence.put("IncrespLen", true);
            incRespLen = true;
        } else
            incRespLen = false;

        // - 11 ExcrespLen
        if (ParamUtil.containsPrefix(paramAry, "ExcrespLen")) {
            presence.put("ExcrespLen", true);
            excRespLen = true;
        } else
            excRespLen = false;

        // 12
        sValue = ParamUtil.findValue(paramAry, "CriteriaIndex");
        if (!ParamUtil.isBlank(sValue)) {
            criteriaIndex = (Short) ParamUtil.parseValue(sValue, "short", "");
            presence.put("CriteriaIndex", true);
        }
    }

    @Override
    public String toCommandString() {
        StringBuilder cmd = new StringBuilder();
        cmd.append("authenticate".toLowerCase(Locale.ENGLISH));

        // select
        if (this.select != null)
            cmd.append(select.toParameterString());

        // query
        if (this.query != null)
            cmd.append(query.toParameterString());

        // Values are written as a space, the lower-cased keyword and the value, because findValue
        // only matches lower-case names; msgData "0A0B" gives " .msgdata 0A0B".
        if (presence.get("MsgData")) // 4
            cmd.append(" " + ".MsgData".toLowerCase(Locale.ENGLISH) + " ").append(msgData);

        if (presence.get("MsgLen"))  // 5
            cmd.append(" " + ".MsgLen".toLowerCase(Locale.ENGLISH) + " ").append(msgLen);

        if (presence.get("RespLength")) // 6
            cmd.append(" " + ".RespLength".toLowerCase(Locale.ENGLISH) + " ").append(respLength);

        if (presence.get("csi"))    // 7
            cmd.append(" " + ".csi".toLowerCase(Locale.ENGLISH) + " ").append(csi);

        // A flag is written as a bare keyword such as " .sentresp", and only when the field is
        // also true.
        if (presence.get("SentResp")) {    // 8
            if (sentResp)
                cmd.append(" " + ".SentResp".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("StoreResp")) { // 9 StoreResp
            if (storeResp)
                cmd.append(" " + ".StoreResp".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("IncrespLen")) { // 10 IncrespLen
            if (incRespLen)
                cmd.append(" " + ".IncrespLen".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("ExcrespLen")) { // 11 ExcrespLen
            if (excRespLen)
                cmd.append(" " + ".ExcrespLen".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("CriteriaIndex"))  // 12
            cmd.append(" " + ".CriteriaIndex".toLowerCase(Locale.ENGLISH) + " ").append(criteriaIndex);

        return cmd.toString();
    }
}
