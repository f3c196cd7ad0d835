/*
 * Parses the blockpermalock command text into a password, a lock switch, a bank, a block pointer,
 * a block range, a block mask and a criteria index, plus a TagReportFilter and PowerSelectOptions,
 * and writes them back as one lowercase command line. parse fills the fields and marks each
 * parameter it finds in flags. toCommandString writes the filter and selection parameters first,
 * then only the marked parameters, in a fixed order. The flags map is the state shared by the two
 * methods, so the output reflects everything earlier parse calls supplied.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BlockPermaLock extends Command {
    private long password;
    private boolean doLock;

    public TagReportFilter filter;

    public PowerSelectOptions selection;

    private Bank bank;
    private short blockPtr;
    private short blockRange;
    private byte[] blockMask;
    private short criteriaIndex;

    /**
     * Records which parameters were supplied. Every key starts false and parse only ever sets a
     * key to true, so a parameter seen in an earlier parse stays marked even if a later command
     * leaves it out.
     */
    private Map<String, Boolean> flags;

    public BlockPermaLock() {
        flags = new HashMap<String, Boolean>();
        flags.put("Password", false);
        flags.put("DoLock", false);
        flags.put("Bank", false);
        flags.put("BlockPtr", false);
        flags.put("BlockRange", false);
        flags.put("BlockMask", false);
        flags.put("CriteriaIndex", false);
    }

    @Override
    public void parse(String command) {
        // Only the text before the first comma is split on dots. For example, "blockpermalock
        // .password 1F .blockptr 0" gives the tokens "blockpermalock ", "password 1F " and
        // "blockptr 0". The filter and selection below receive the whole command, including
        // anything after the comma.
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
        // DoLock takes no value: being present sets doLock to true. When it is absent, doLock is
        // reset to false but an earlier flag is not cleared, and toCommandString needs both to be
        // true.
        boolean b = ParamUtil.containsPrefix(tokens, "DoLock");
        if (b) {
            flags.put("DoLock", true);
            doLock = true;
        } else {
            doLock = false;
        }
        v = ParamUtil.findValue(tokens, "Bank");
        if (!ParamUtil.isBlank(v)) {
            bank = Bank.fromValue(v);
            flags.put("Bank", true);
        }
        v = ParamUtil.findValue(tokens, "BlockPtr");
        if (!ParamUtil.isBlank(v)) {
            blockPtr = (short) ParamUtil.parseValue(v, "short", "");
            flags.put("BlockPtr", true);
        }
        v = ParamUtil.findValue(tokens, "BlockRange");
        if (!ParamUtil.isBlank(v)) {
            blockRange = (short) ParamUtil.parseValue(v, "short", "");
            flags.put("BlockRange", true);
        }
        v = ParamUtil.findValue(tokens, "BlockMask");
        if (!ParamUtil.isBlank(v)) {
            blockMask = (byte[]) ParamUtil.decodeBytes(v, "byteArray", "Hex");
            flags.put("BlockMask", true);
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
        builder.append("BlockPermaLock".toLowerCase(Locale.ENGLISH));
        if (filter != null) {
            builder.append(filter.toParameterString());
        }
        if (selection != null) {
            builder.append(selection.toParameterString());
        }
        if (flags.get("Password")) {
            builder.append(" ").append(".Password".toLowerCase(Locale.ENGLISH)).append(" ");
            // %02X writes the password as uppercase hex padded to at least two digits, so 0x1F
            // gives "1F" and 5 gives "05"; parse reads the value back as hex.
            builder.append(String.format("%02X", password));
        }
        if (flags.get("DoLock") && doLock) {
            builder.append(" ").append(".DoLock".toLowerCase(Locale.ENGLISH));
        }
        if (flags.get("Bank")) {
            builder.append(" ").append(".Bank".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(bank.getValue());
        }
        if (flags.get("BlockPtr")) {
            builder.append(" ").append(".BlockPtr".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(blockPtr);
        }
        if (flags.get("BlockRange")) {
            builder.append(" ").append(".BlockRange".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(blockRange);
        }
        if (flags.get("BlockMask")) {
            builder.append(" ").append(".BlockMask".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(ParamUtil.convertBytes(blockMask, "byteArray", "Hex"));
        }
        if (flags.get("CriteriaIndex")) {
            builder.append(" ").append(".CriteriaIndex".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(criteriaIndex);
        }
        return builder.toString();
    }
}
