/*
 * Parses a crypto command line into its options and rebuilds the command string from them. parse
 * works on the dot-separated parameters before the first comma, gives the whole line to the select
 * and query objects, and sets a presence entry for each optional parameter it finds;
 * toCommandString appends, in fixed order, only those marked present. A fresh instance, before
 * parse, prints as just "crypto".
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * CryptoCommand
 * 1 crypto<br>
 * 2 Select - TagReportFilter<br>
 * 3 Query - PowerSelectOptions<br>
 * 4 Password<br>
 * 5 KeyId<br>
 * 6 IncCustom<br>
 * 7 ExcCustom<br>
 * 8 Challenge<br>
 * 9 Profile<br>
 * 10 bc<br>
 * 11 ProtMode<br>
 * 12 Offset<br>
 * 13 CriteriaIndex<br>
 */
public class CryptoCommand extends Command {
    public TagReportFilter select;                    // 2
    public PowerSelectOptions query;                    // 3
    private long password;                    // 4
    private int keyId;                        // 5
    private boolean incCustom;                // 6
    private boolean excCustom;                // 7
    private String challenge;                // 8
    private int profile;                    // 9
    private int bc;                            // 10
    private int protMode;                    // 11
    private int offset;                        // 12
    private short criteriaIndex;            // 13

    /**
     * One entry per optional parameter, true once parse has found it; toCommandString writes
     * nothing for a false entry.
     */
    private Map<String, Boolean> presence;

    /**
     * Every key is seeded here so that unboxing presence.get in toCommandString never hits a null.
     */
    public CryptoCommand() {
        presence = new HashMap<>();
        presence.put("Password", false);   // 4
        presence.put("KeyId", false);      // 5
        presence.put("IncCustom", false);  // 6
        presence.put("ExcCustom", false);  // 7
        presence.put("Challenge", false);  // 8
        presence.put("Profile", false);    // 9
        presence.put("bc", false);         // 10
        presence.put("ProtMode", false);   // 11
        presence.put("Offset", false);     // 12
        presence.put("CriteriaIndex", false); //13
    }

    @Override
    public void parse(String cmdLine) {
        // Only the text before the first comma is split on dots; e.g. "crypto .password 1a2b
        // .keyid 3,rest" gives "crypto ", "password 1a2b " and "keyid 3".
        String[] paramAry = cmdLine.split(",")[0].split("\\.");

        select = new TagReportFilter();  // 2
        // select and query are parsed from the full line, not the comma-cut part.
        select.parseParams(cmdLine);

        query = new PowerSelectOptions(); // 3
        query.parseParams(cmdLine);

        // 4
        String sValue = ParamUtil.findValue(paramAry, "Password");
        // Read as hexadecimal into a long, so "1a2b" becomes 6699; the keyword match is
        // case-sensitive against the lower-cased name, so ".Password 1a2b" is not found and the
        // field keeps its default.
        if (!ParamUtil.isBlank(sValue)) {
            password = (Long) ParamUtil.parseValue(sValue, "long", "Hex");
            presence.put("Password", true);
        }

        // 5
        sValue = ParamUtil.findValue(paramAry, "KeyId");
        if (!ParamUtil.isBlank(sValue)) {
            // KeyId, Profile, bc, ProtMode and Offset are decimal ints; a non-numeric value throws
            // NumberFormatException and stops parse.
            keyId = (Integer) ParamUtil.parseValue(sValue, "int", "");
            presence.put("KeyId", true);
        }

        // 6 incCustom
        if (ParamUtil.containsPrefix(paramAry, "IncCustom")) {
            // Case-insensitive prefix test with no value: any parameter starting with "inccustom",
            // such as "IncCustomX", sets the flag.
            presence.put("IncCustom", true);
            incCustom = true;
        } else
            incCustom = false;

        // 7 excCustom
        if (ParamUtil.containsPrefix(paramAry, "ExcCustom")) {
            presence.put("ExcCustom", true);
            excCustom = true;
        } else
            excCustom = false;

        // 8
        sValue = ParamUtil.findValue(paramAry, "Challenge");
        if (!ParamUtil.isBlank(sValue)) {
            // Kept as raw text with no format check.
            challenge = sValue;
            presence.put("Challenge", true);
        }

        // 9
        sValue = ParamUtil.findValue(paramAry, "Profile");
        if (!ParamUtil.isBlank(sValue)) {
            profile = (Integer) ParamUtil.parseValue(sValue, "int", "");
            presence.put("Profile", true);
        }

        // 10
        sValue = ParamUtil.findValue(paramAry, "bc");
        if (!ParamUtil.isBlank(sValue)) {
            bc = (Integer) ParamUtil.parseValue(sValue, "int", "");
            presence.put("bc", true);
        }

        // 11
        sValue = ParamUtil.findValue(paramAry, "ProtMode");
        if (!ParamUtil.isBlank(sValue)) {
            protMode = (Integer) ParamUtil.parseValue(sValue, "int", "");
            presence.put("ProtMode", true);
        }

        // 12
        sValue = ParamUtil.findValue(paramAry, "Offset");
        if (!ParamUtil.isBlank(sValue)) {
            offset = (Integer) ParamUtil.parseValue(sValue, "int", "");
            presence.put("Offset", true);
        }

        // 13
        sValue = ParamUtil.findValue(paramAry, "CriteriaIndex");
        if (!ParamUtil.isBlank(sValue)) {
            // Short parse; values outside -32768 to 32767 throw NumberFormatException.
            criteriaIndex = (Short) ParamUtil.parseValue(sValue, "short", "");
            presence.put("CriteriaIndex", true);
        }
    }

    @Override
    public String toCommandString() {
        StringBuilder cmd = new StringBuilder();
        cmd.append("crypto".toLowerCase(Locale.ENGLISH)); // 1

        // select 2
        if (this.select != null)
            cmd.append(select.toParameterString());

        // query 3
        if (this.query != null)
            cmd.append(query.toParameterString());

        // The password is printed as upper-case hex with at least two digits: 6699 gives "
        // .password 1A2B" and 5 gives " .password 05", which the hex parse reads back as the same
        // number.
        if (presence.get("Password"))       // 4
            cmd.append(" " + ".Password".toLowerCase(Locale.ENGLISH) + " ").append(String.format("%02X", password));

        if (presence.get("KeyId")) // 5
            cmd.append(" " + ".KeyId".toLowerCase(Locale.ENGLISH) + " ").append(keyId);

        // Flags are printed as bare keywords and only when the field is also true.
        if (presence.get("IncCustom")) {         // 6
            if (incCustom)
                cmd.append(" " + ".IncCustom".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("ExcCustom")) {         // 7
            if (excCustom)
                cmd.append(" " + ".ExcCustom".toLowerCase(Locale.ENGLISH));
        }

        if (presence.get("Challenge")) // 8
            cmd.append(" " + ".Challenge".toLowerCase(Locale.ENGLISH) + " ").append(challenge);

        if (presence.get("Profile")) // 9
            cmd.append(" " + ".Profile".toLowerCase(Locale.ENGLISH) + " ").append(profile);

        if (presence.get("bc")) // 10
            cmd.append(" " + ".bc".toLowerCase(Locale.ENGLISH) + " ").append(bc);

        if (presence.get("ProtMode")) // 11
            cmd.append(" " + ".ProtMode".toLowerCase(Locale.ENGLISH) + " ").append(protMode);

        if (presence.get("Offset")) // 12
            cmd.append(" " + ".Offset".toLowerCase(Locale.ENGLISH) + " ").append(offset);

        if (presence.get("CriteriaIndex")) // 13
            cmd.append(" " + ".CriteriaIndex".toLowerCase(Locale.ENGLISH) + " ").append(criteriaIndex);

        return cmd.toString();
    }
}
