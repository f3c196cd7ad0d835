/*
 * Parses and rebuilds the lock command, which picks tags through a TagReportFilter and
 * PowerSelectOptions and carries an optional hex password, five accessibility settings and a
 * criteria index. parse takes the filter and selection from the whole command and the other values
 * from the dot-separated text before the first comma, marking each key it finds in flags.
 * toCommandString writes the filter and selection parameters, then only the marked keys, always in
 * the same order. The flags map is the only link between the two methods.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Writes the command name "lock"; each memory area takes an accessibility code.
 */
public class LockCommand extends Command {
    private long password;
    private AccessibilityState killPwd;
    private AccessibilityState accessPwd;
    private AccessibilityState epcMem;
    private AccessibilityState tidMem;
    private AccessibilityState userMem;
    private short criteriaIndex;

    public TagReportFilter filter;

    public PowerSelectOptions selection;

    /**
     * Keys are the parameter names used for lookup. Each starts false and only parse changes one,
     * always to true, so no key is ever cleared.
     */
    private Map<String, Boolean> flags;

    public LockCommand() {
        flags = new HashMap<String, Boolean>();
        flags.put("Password", false);
        flags.put("KillPwd", false);
        flags.put("AccessPwd", false);
        flags.put("EpcMem", false);
        flags.put("TidMem", false);
        flags.put("UserMem", false);
        flags.put("CriteriaIndex", false);
    }

    @Override
    public void parse(String command) {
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
        v = ParamUtil.findValue(tokens, "KillPwd");
        if (!ParamUtil.isBlank(v)) {
            // Each area value is converted with AccessibilityState.fromCode and later written with
            // getCode, so the output carries the state's code.
            killPwd = AccessibilityState.fromCode(v);
            flags.put("KillPwd", true);
        }
        v = ParamUtil.findValue(tokens, "AccessPwd");
        if (!ParamUtil.isBlank(v)) {
            accessPwd = AccessibilityState.fromCode(v);
            flags.put("AccessPwd", true);
        }
        v = ParamUtil.findValue(tokens, "EpcMem");
        if (!ParamUtil.isBlank(v)) {
            epcMem = AccessibilityState.fromCode(v);
            flags.put("EpcMem", true);
        }
        v = ParamUtil.findValue(tokens, "TidMem");
        if (!ParamUtil.isBlank(v)) {
            tidMem = AccessibilityState.fromCode(v);
            flags.put("TidMem", true);
        }
        v = ParamUtil.findValue(tokens, "UserMem");
        if (!ParamUtil.isBlank(v)) {
            userMem = AccessibilityState.fromCode(v);
            flags.put("UserMem", true);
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
        // With password 0x1F, criteria index 2 and no other key marked, the output is "lock", then
        // the filter and selection parameters, then " .password 1F .criteriaindex 2".
        builder.append("Lock".toLowerCase(Locale.ENGLISH));
        if (filter != null) {
            builder.append(filter.toParameterString());
        }
        if (selection != null) {
            builder.append(selection.toParameterString());
        }
        if (flags.get("Password")) {
            builder.append(" ").append(".Password".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(String.format("%02X", password));
        }
        // The area keys follow the password in the fixed order KillPwd, AccessPwd, EpcMem, TidMem,
        // UserMem, whatever order they had in the input.
        if (flags.get("KillPwd")) {
            builder.append(" ").append(".KillPwd".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(killPwd.getCode());
        }
        if (flags.get("AccessPwd")) {
            builder.append(" ").append(".AccessPwd".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(accessPwd.getCode());
        }
        if (flags.get("EpcMem")) {
            builder.append(" ").append(".EpcMem".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(epcMem.getCode());
        }
        if (flags.get("TidMem")) {
            builder.append(" ").append(".TidMem".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(tidMem.getCode());
        }
        if (flags.get("UserMem")) {
            builder.append(" ").append(".UserMem".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(userMem.getCode());
        }
        if (flags.get("CriteriaIndex")) {
            builder.append(" ").append(".CriteriaIndex".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(criteriaIndex);
        }
        return builder.toString();
    }
}
