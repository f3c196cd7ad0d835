/*
 * Models a block-erase command that can be read from a command string and written back as one.
 * parse fills a TagReportFilter and a PowerSelectOptions from the whole string, then looks up five
 * optional named parameters in the part before the first comma. toCommandString emits the
 * lowercase name, the two helpers' parameter text, then each optional parameter marked present.
 * The presence map links the two methods: a parameter is written only after parse found a
 * non-blank value for it.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Erases data blocks in the selected tag's memory.
 *
 * <ul>
 *   <li> selected records -- see {@link TagReportFilter}
 *   <li> options -- see {@link PowerSelectOptions}
 *   <li> Password(optional) -- long number
 *   <li> Bank(optional) -- see {@link Bank}
 *   <li> Offset(optional) -- 16 bit number
 *   <li> Length(optional) -- 16 bit number
 *   <li> CriteriaIndex(optional) -- 16 bit number
 * </ul>
 *
 */
public class BlockEraseCommand extends Command {

    /**
     * Null until parse runs; toCommandString skips either helper while it is null.
     */
    public TagReportFilter selection;
    public PowerSelectOptions options;

    private long password;        // Optional number
    private Bank bank;            // Optional
    private short offset;         // Optional number
    private short length;         // Optional number
    private short criteriaIndex;  // Optional number

    /**
     * Records which optional parameters were given, because a primitive field cannot show absence:
     * an offset of 0 looks the same as no offset. Its keys must match the names used in parse and
     * toCommandString exactly.
     */
    private Map<String, Boolean> presence = new HashMap<>();


    /**
     * Creates BlockErase command.
     * Optional parameters start out as not present.
     */
    public BlockEraseCommand() {
        // Seeding every key with false lets toCommandString unbox each presence.get result without
        // a null check.
        presence.put("Password", false);
        presence.put("Bank", false);
        presence.put("Offset", false);
        presence.put("Length", false);
        presence.put("CriteriaIndex", false);
    }


    /**
     * Parse command string.
     *
     * @param cmd Command string
     */
    @Override
    public void parse (String cmd) {
        // Only the text before the first comma is searched, split into dot-separated segments for
        // ParamUtil.findValue.
        String[] sa = cmd.split(",")[0].split("\\.");

        // The filter and the options read the full command string, not just the leading segment.
        selection = new TagReportFilter();
        selection.parseParams(cmd);

        options = new PowerSelectOptions();
        options.parseParams(cmd);

        String val = ParamUtil.findValue(sa, "Password");
        if (!ParamUtil.isBlank(val)) {
            // The password is read as hex, the same form that the %02X format in toCommandString
            // writes back.
            password = (long) ParamUtil.parseValue(val, "long", "Hex");
            presence.put("Password", true);
        }

        val = ParamUtil.findValue(sa, "Bank");
        if (!ParamUtil.isBlank(val)) {
            bank = Bank.fromValue(val);
            presence.put("Bank", true);
        }

        val = ParamUtil.findValue(sa, "Offset");
        if (!ParamUtil.isBlank(val)) {
            offset = (short) ParamUtil.parseValue(val, "short", "");
            presence.put("Offset", true);
        }

        val = ParamUtil.findValue(sa, "Length");
        if (!ParamUtil.isBlank(val)) {
            length = (short) ParamUtil.parseValue(val, "short", "");
            presence.put("Length", true);
        }

        val = ParamUtil.findValue(sa, "CriteriaIndex");
        if (!ParamUtil.isBlank(val)) {
            criteriaIndex = (short) ParamUtil.parseValue(val, "short", "");
            presence.put("CriteriaIndex", true);
        }

    }


    @Override
    public String toCommandString() {

        StringBuilder builder = new StringBuilder();
        // Names and keys are lowercased with Locale.ENGLISH so the output does not depend on the
        // platform default locale. The result, "blockerase", is the same form
        // CommandFactory.create matches.
        builder.append("BlockErase".toLowerCase(Locale.ENGLISH));

        if (null != selection) {
            builder.append(selection.toParameterString());
        }

        if (null != options) {
            builder.append(options.toParameterString());
        }

        String key;
        // Each present parameter is written as a lowercased dotted key between spaces and then its
        // value, so an offset of 4 gives " .offset 4".
        if (presence.get("Password")) {
            key = "." + "Password";
            builder.append(" " + key.toLowerCase(Locale.ENGLISH) + " ");
            // %02X pads to at least two uppercase hex digits: a password of 10 becomes 0A, and
            // 0x12345678 stays 12345678.
            builder.append(String.format("%02X", password));
        }

        if (presence.get("Bank")) {
            key = "." + "Bank";
            builder.append(" " + key.toLowerCase(Locale.ENGLISH) + " ");
            builder.append(bank.getValue());
        }

        if (presence.get("Offset")) {
            key = "." + "Offset";
            builder.append(" " + key.toLowerCase(Locale.ENGLISH) + " ");
            builder.append(offset);
        }

        if (presence.get("Length")) {
            key = "." + "Length";
            builder.append(" " + key.toLowerCase(Locale.ENGLISH) + " ");
            builder.append(length);
        }

        if (presence.get("CriteriaIndex")) {
            key = "." + "CriteriaIndex";
            builder.append(" " + key.toLowerCase(Locale.ENGLISH) + " ");
            builder.append(criteriaIndex);
        }

        return builder.toString();
    }

}
