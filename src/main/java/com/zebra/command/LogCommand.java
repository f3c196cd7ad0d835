/*
 * Maps the log command's four optional numeric parameters between command text and fields. parse
 * reads each one from the dot-separated tokens before the first comma, and setters assign Option,
 * Target and Choice directly. Both paths mark the parameter in flags, so toCommandString writes
 * it.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Class LogCommand writes the command name "log" with up to four optional short parameters.
 */
public class LogCommand extends Command {
    private short option;
    private short target;
    private short level;
    private short choice;

    private Map<String, Boolean> flags;

    public LogCommand() {
        flags = new HashMap<String, Boolean>();
        flags.put("Option", false);
        flags.put("Target", false);
        flags.put("Level", false);
        flags.put("Choice", false);
    }

    @Override
    public void parse(String command) {
        String[] tokens = command.split(",")[0].split("\\.");
        String v = ParamUtil.findValue(tokens, "Option");
        if (!ParamUtil.isBlank(v)) {
            // Each value is parsed and cast to short; a key that is missing or blank leaves both
            // the field and its flag unchanged.
            option = (short) ParamUtil.parseValue(v, "short", "");
            flags.put("Option", true);
        }
        v = ParamUtil.findValue(tokens, "Target");
        if (!ParamUtil.isBlank(v)) {
            target = (short) ParamUtil.parseValue(v, "short", "");
            flags.put("Target", true);
        }
        v = ParamUtil.findValue(tokens, "Level");
        if (!ParamUtil.isBlank(v)) {
            level = (short) ParamUtil.parseValue(v, "short", "");
            // Level has no setter, so within this class it can be supplied only through parse.
            flags.put("Level", true);
        }
        v = ParamUtil.findValue(tokens, "Choice");
        if (!ParamUtil.isBlank(v)) {
            choice = (short) ParamUtil.parseValue(v, "short", "");
            flags.put("Choice", true);
        }
    }

    public void setOption(short option) {
        flags.put("Option", true);
        this.option = option;
    }

    @Override
    public String toCommandString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Log".toLowerCase(Locale.ENGLISH));
        // Parameters are written in the fixed order Option, Target, Level, Choice, each as a
        // space, the lowercase key and its value. For example, Option 1 and Choice 3 give "log
        // .option 1 .choice 3".
        if (flags.get("Option")) {
            builder.append(" ").append(".Option".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(option);
        }
        if (flags.get("Target")) {
            builder.append(" ").append(".Target".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(target);
        }
        if (flags.get("Level")) {
            builder.append(" ").append(".Level".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(level);
        }
        if (flags.get("Choice")) {
            builder.append(" ").append(".Choice".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(choice);
        }
        return builder.toString();
    }

    public void setTarget(short target) {
        flags.put("Target", true);
        this.target = target;
    }

    /**
     * Returns the stored target even when none was supplied, in which case it is the default 0.
     */
    public short getTarget() {
        return target;
    }

    public void setChoice(short choice) {
        flags.put("Choice", true);
        this.choice = choice;
    }
}
