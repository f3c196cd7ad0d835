/*
 * Holds the options of a protocol configuration command as Boolean flag pairs plus a debug level,
 * and converts between a dotted text form and a lowercase command string. parse reads a raw string
 * into the fields, setEchoOff changes one option directly, and toCommandString writes the string
 * back out. A shared settings map records which options have been supplied. An option is written
 * only when its map entry and its own field are both true, except DebugLevel, which needs only its
 * map entry.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Every key read by toCommandString is placed in settings by the constructor, so each settings.get
 * returns a Boolean and never null, which would throw on unboxing.
 */
public class ProtocolConfig extends Command {

    /**
     * Each option has an Inc/Exc or On/Off pair of fields that are kept separately; nothing here
     * stops both members of a pair being true, and in that case both tokens are written.
     */
    private boolean incRadioErrorEventNotify;
    private boolean excRadioErrorEventNotify;
    private boolean incBatchModeEventNotify;
    private boolean excBatchModeEventNotify;
    private boolean echoOn;
    private boolean echoOff;
    private boolean incCRC;
    private boolean excCRC;
    private boolean enableDebug;
    private boolean disableDebug;
    /**
     * Written as a signed decimal, so any value from -128 to 127 can show up in the output.
     */
    private byte debugLevel;
    private boolean incOperEndSummaryNotify;
    private boolean excOperEndSummaryNotify;

    private boolean incInvEndSummaryNotify;
    private boolean excInvEndSummaryNotify;
    private boolean incStartOperationNotify;
    private boolean excStartOperationNotify;
    private boolean incStopOperationNotify;
    private boolean excStopOperationNotify;
    private boolean incTriggerEventNotify;
    private boolean excTriggerEventNotify;
    private boolean incBatteryEventNotify;
    private boolean excBatteryEventNotify;

    private boolean incTemperatureEventNotify;
    private boolean excTemperatureEventNotify;
    private boolean incPowerEventNotify;
    private boolean excPowerEventNotify;
    private boolean incDatabaseEventNotify;
    private boolean excDatabaseEventNotify;

    // Tracks which options have been set and should be written to the command string
    private Map<String, Boolean> settings = new HashMap<String, Boolean>();

    /**
     * Seeds every option key with false, so toCommandString writes nothing but the command name
     * until parse or a setter marks an option.
     */
    public ProtocolConfig() {

        // These keys must match the keys used in parse and toCommandString exactly, including
        // their mixed casing. A key left out here makes toCommandString fail when it reads that
        // key.
        settings.put("EchoOn", false);
        settings.put("EchoOff", false);
        settings.put("IncCRC", false);
        settings.put("ExcCRC", false);
        settings.put("EnableDebug", false);
        settings.put("DisableDebug", false);
        // DebugLevel is the only key for a value rather than a switch; its flag alone decides
        // whether the level is written.
        settings.put("DebugLevel", false);
        settings.put("IncOperEndSummaryNotify", false);
        settings.put("ExcOperEndSummaryNotify", false);
        settings.put("IncInvEndSummaryNotify", false);
        settings.put("ExcInvEndSummaryNotify", false);
        settings.put("IncStartOperationNotify", false);
        settings.put("ExcStartOperationNotify", false);
        settings.put("IncStopOperationNotify", false);
        // Keys such as ExcStopoperationNotify and Inctriggereventnotify keep this exact spelling
        // in all three places that use them, so the lookups agree.
        settings.put("ExcStopoperationNotify", false);
        settings.put("Inctriggereventnotify", false);
        settings.put("Exctriggereventnotify", false);
        settings.put("IncBatteryEventNotify", false);
        settings.put("ExcBatteryEventNotify", false);
        settings.put("IncTemperatureEventNotify", false);
        settings.put("ExcTemperatureEventNotify", false);
        settings.put("IncPowerEventNotify", false);
        settings.put("ExcPowerEventNotify", false);
        settings.put("IncDatabaseEventNotify", false);
        settings.put("ExcDatabaseEventNotify", false);
        settings.put("IncRadioerrorEventNotify", false);
        settings.put("ExcRadioerrorEventNotify", false);
        settings.put("IncBatchmodeEventNotify", false);
        settings.put("ExcBatchmodeEventNotify", false);

    }

    /**
     * Each Boolean option ends up true if its name is found among the dot-separated tokens and
     * false if not. Its settings flag is only ever set to true here and never cleared, so after a
     * second parse the flag can stay true while the field is false. A null rawStr throws when it
     * is split.
     */
    @Override
    public void parse(String rawStr) {

        // Only the text before the first comma is read. The dot is escaped because split takes a
        // regular expression, and a bare "." would match every character and leave no tokens. For
        // example "a.EchoOn.IncCRC,x" gives the tokens a, EchoOn and IncCRC.
        String[] protocolConfigCommands = rawStr.split(",")[0].split("\\.");

        // The name passed to containsPrefix is the same string as the map key, so a found option
        // marks the entry that toCommandString later reads.
        if (ParamUtil.containsPrefix(protocolConfigCommands,"EchoOn")) {
            settings.put("EchoOn", true);
            this.echoOn = true;
        } else {
            // The field is reset when the token is missing, which clears a value left by an
            // earlier parse or setter even though its settings flag keeps its old state.
            this.echoOn = false;
        }
        if (ParamUtil.containsPrefix(protocolConfigCommands,"EchoOff")) {
            settings.put("EchoOff", true);
            this.echoOff = true;
        } else {
            this.echoOff = false;
        }
        if (ParamUtil.containsPrefix(protocolConfigCommands,"IncCRC")) {
            settings.put("IncCRC", true);
            this.incCRC = true;
        } else {
            this.incCRC = false;
        }
        if (ParamUtil.containsPrefix(protocolConfigCommands,"ExcCRC")) {
            settings.put("ExcCRC", true);
            this.excCRC = true;
        } else {
            this.excCRC = false;
        }
        if (ParamUtil.containsPrefix(protocolConfigCommands,"EnableDebug")) {
            settings.put("EnableDebug", true);
            this.enableDebug = true;
        } else {
            this.enableDebug = false;
        }
        if (ParamUtil.containsPrefix(protocolConfigCommands,"DisableDebug")) {
            settings.put("DisableDebug", true);
            this.disableDebug = true;
        } else {
            this.disableDebug = false;
        }
        // Unlike the switches, DebugLevel carries a value that findValue pulls from the tokens.
        String debugLevelValue = ParamUtil.findValue(protocolConfigCommands, "DebugLevel");
        // With no usable value the level is left as it was and not reset. Its settings flag is
        // also left unchanged, so a level from an earlier parse is still written.
        if (!(ParamUtil.isBlank(debugLevelValue))) {
            // The result of parseValue is cast to Byte and unboxed. If it returns null this
            // throws, and if it returns any other type the cast fails.
            this.debugLevel = (Byte) ParamUtil.parseValue(debugLevelValue, "byte", "");
            settings.put("DebugLevel", true);
        }

        // The remaining options follow the same pattern: set the flag and field when the token is
        // present, or clear only the field when it is absent.
        if (ParamUtil.containsPrefix(protocolConfigCommands,"IncOperEndSummaryNotify")) {
            settings.put("IncOperEndSummaryNotify", true);
            this.incOperEndSummaryNotify = true;
        } else {
            this.incOperEndSummaryNotify = false;
        }


        if (ParamUtil.containsPrefix(protocolConfigCommands,"ExcOperEndSummaryNotify")) {
            settings.put("ExcOperEndSummaryNotify", true);
            this.excOperEndSummaryNotify = true;
        } else {
            this.excOperEndSummaryNotify = false;
        }


        if (ParamUtil.containsPrefix(protocolConfigCommands,"IncInvEndSummaryNotify")) {
            settings.put("IncInvEndSummaryNotify", true);
            this.incInvEndSummaryNotify = true;
        } else {
            this.incInvEndSummaryNotify = false;
        }

        if (ParamUtil.containsPrefix(protocolConfigCommands,"ExcInvEndSummaryNotify")) {
            settings.put("ExcInvEndSummaryNotify", true);
            this.excInvEndSummaryNotify = true;
        } else {
            this.excInvEndSummaryNotify = false;
        }

        if (ParamUtil.containsPrefix(protocolConfigCommands,"IncStartOperationNotify")) {
            settings.put("IncStartOperationNotify", true);
            this.incStartOperationNotify = true;
        } else {
            this.incStartOperationNotify = false;
        }

        if (ParamUtil.containsPrefix(protocolConfigCommands,"ExcStartOperationNotify")) {
            settings.put("ExcStartOperationNotify", true);
            this.excStartOperationNotify = true;
        } else {
            this.excStartOperationNotify = false;
        }

        if (ParamUtil.containsPrefix(protocolConfigCommands,"IncStopOperationNotify")) {
            settings.put("IncStopOperationNotify", true);
            this.incStopOperationNotify = true;
        } else {
            this.incStopOperationNotify = false;
        }

        // The map key and the token both use this exact casing, and toCommandString reads the same
        // key.
        if (ParamUtil.containsPrefix(protocolConfigCommands,"ExcStopoperationNotify")) {
            settings.put("ExcStopoperationNotify", true);
            this.excStopOperationNotify = true;
        } else {
            this.excStopOperationNotify = false;
        }

        // The token and key are spelled in lowercase after the first letter, so they stay in step
        // with the constructor and toCommandString.
        if (ParamUtil.containsPrefix(protocolConfigCommands,"Inctriggereventnotify")) {
            settings.put("Inctriggereventnotify", true);
            this.incTriggerEventNotify = true;
        } else {
            this.incTriggerEventNotify = false;
        }

        if (ParamUtil.containsPrefix(protocolConfigCommands,"Exctriggereventnotify")) {
            settings.put("Exctriggereventnotify", true);
            this.excTriggerEventNotify = true;
        } else {
            this.excTriggerEventNotify = false;
        }

        if (ParamUtil.containsPrefix(protocolConfigCommands,"IncBatteryEventNotify")) {
            settings.put("IncBatteryEventNotify", true);
            this.incBatteryEventNotify = true;
        } else {
            this.incBatteryEventNotify = false;
        }

        if (ParamUtil.containsPrefix(protocolConfigCommands,"ExcBatteryEventNotify")) {
            settings.put("ExcBatteryEventNotify", true);
            this.excBatteryEventNotify = true;
        } else {
            this.excBatteryEventNotify = false;
        }


        if (ParamUtil.containsPrefix(protocolConfigCommands,"IncTemperatureEventNotify")) {
            settings.put("IncTemperatureEventNotify", true);
            this.incTemperatureEventNotify = true;
        } else {
            this.incTemperatureEventNotify = false;
        }

        if (ParamUtil.containsPrefix(protocolConfigCommands,"ExcTemperatureEventNotify")) {
            settings.put("ExcTemperatureEventNotify", true);
            this.excTemperatureEventNotify = true;
        } else {
            this.excTemperatureEventNotify = false;
        }

        if (ParamUtil.containsPrefix(protocolConfigCommands,"IncPowerEventNotify")) {
            settings.put("IncPowerEventNotify", true);
            this.incPowerEventNotify = true;
        } else {
            this.incPowerEventNotify = false;
        }


        if (ParamUtil.containsPrefix(protocolConfigCommands,"ExcPowerEventNotify")) {
            settings.put("ExcPowerEventNotify", true);
            this.excPowerEventNotify = true;
        } else {
            this.excPowerEventNotify = false;
        }

        if (ParamUtil.containsPrefix(protocolConfigCommands,"IncDatabaseEventNotify")) {
            settings.put("IncDatabaseEventNotify", true);
            this.incDatabaseEventNotify = true;
        } else {
            this.incDatabaseEventNotify = false;
        }

        if (ParamUtil.containsPrefix(protocolConfigCommands,"ExcDatabaseEventNotify")) {
            settings.put("ExcDatabaseEventNotify", true);
            this.excDatabaseEventNotify = true;
        } else {
            this.excDatabaseEventNotify = false;
        }

        // The map key is spelled Radioerror while the field is radioErrorEventNotify; only the key
        // spelling matters for the lookups.
        if (ParamUtil.containsPrefix(protocolConfigCommands,"IncRadioerrorEventNotify")) {
            settings.put("IncRadioerrorEventNotify", true);
            this.incRadioErrorEventNotify = true;
        } else {
            this.incRadioErrorEventNotify = false;
        }

        if (ParamUtil.containsPrefix(protocolConfigCommands,"ExcRadioerrorEventNotify")) {
            settings.put("ExcRadioerrorEventNotify", true);
            this.excRadioErrorEventNotify = true;
        } else {
            this.excRadioErrorEventNotify = false;
        }

        if (ParamUtil.containsPrefix(protocolConfigCommands,"IncBatchmodeEventNotify")) {
            settings.put("IncBatchmodeEventNotify", true);
            this.incBatchModeEventNotify = true;
        } else {
            this.incBatchModeEventNotify = false;
        }

        // This is the last check. The order of checks here has no effect on output order, which
        // toCommandString fixes on its own.
        if (ParamUtil.containsPrefix(protocolConfigCommands,"ExcBatchmodeEventNotify")) {
            settings.put("ExcBatchmodeEventNotify", true);
            this.excBatchModeEventNotify = true;
        } else {
            this.excBatchModeEventNotify = false;
        }
    }

    /**
     * Marks EchoOff as supplied whatever the argument is. With false the option still goes
     * unwritten, because toCommandString also needs the field to be true. EchoOn is not touched,
     * so both can end up true.
     */
    public void setEchoOff(boolean value) {
        settings.put("EchoOff", true);
        this.echoOff = value;
    }

    /**
     * Builds the command name followed by one space-separated dotted token per active option, all
     * in lowercase and in the fixed order of the checks below, whatever order they arrived in. For
     * example, after parsing "a.EchoOn.IncCRC" the result is "protocolconfig .echoon .inccrc".
     */
    @Override
    public String toCommandString() {
        StringBuilder buf = new StringBuilder();
        // Locale.ENGLISH keeps the lowercasing the same under every default locale, for example it
        // stops an "I" becoming a dotless "ı" under Turkish rules.
        buf.append("ProtocolConfig".toLowerCase(Locale.ENGLISH));

        // Both conditions are needed. The flag shows that the option was supplied, and the field
        // shows that it is on, so a supplied but false option is left out.
        if ((settings.get("EchoOn")) && (this.echoOn)) {
            buf.append(" " + ".EchoOn".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("EchoOff")) && (this.echoOff)) {
            buf.append(" " + ".EchoOff".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("IncCRC")) && (this.incCRC)) {
            buf.append(" " + ".IncCRC".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("ExcCRC")) && (this.excCRC)) {
            buf.append(" " + ".ExcCRC".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("EnableDebug")) && (this.enableDebug)) {
            buf.append(" " + ".EnableDebug".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("DisableDebug")) && (this.disableDebug)) {
            buf.append(" " + ".DisableDebug".toLowerCase(Locale.ENGLISH));
        }
        // This checks the flag only, so once a level has been parsed a level of 0 is still
        // written, as in "protocolconfig .debuglevel 0".
        if (settings.get("DebugLevel")) {
            buf.append(" " + ".DebugLevel".toLowerCase(Locale.ENGLISH) + " ");
            // Appending the boxed Byte writes its decimal text, such as 3 or -1, after the space
            // added above.
            buf.append(Byte.valueOf(this.debugLevel));
        }
        if ((settings.get("IncOperEndSummaryNotify")) && (this.incOperEndSummaryNotify)) {
            buf.append(" " + ".IncOperEndSummaryNotify".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("ExcOperEndSummaryNotify")) && (this.excOperEndSummaryNotify)) {
            buf.append(" " + ".ExcOperEndSummaryNotify".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("IncInvEndSummaryNotify")) && (this.incInvEndSummaryNotify)) {
            buf.append(" " + ".IncInvEndSummaryNotify".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("ExcInvEndSummaryNotify")) && (this.excInvEndSummaryNotify)) {
            buf.append(" " + ".ExcInvEndSummaryNotify".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("IncStartOperationNotify")) && (this.incStartOperationNotify)) {
            buf.append(" " + ".IncStartOperationNotify".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("ExcStartOperationNotify")) && (this.excStartOperationNotify)) {
            buf.append(" " + ".ExcStartOperationNotify".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("IncStopOperationNotify")) && (this.incStopOperationNotify)) {
            buf.append(" " + ".IncStopOperationNotify".toLowerCase(Locale.ENGLISH));
        }
        // The token is lowercased here, so the odd casing of the key has no effect on the output
        // text.
        if ((settings.get("ExcStopoperationNotify")) && (this.excStopOperationNotify)) {
            buf.append(" " + ".ExcStopoperationNotify".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("Inctriggereventnotify")) && (this.incTriggerEventNotify)) {
            buf.append(" " + ".Inctriggereventnotify".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("Exctriggereventnotify")) && (this.excTriggerEventNotify)) {
            buf.append(" " + ".Exctriggereventnotify".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("IncBatteryEventNotify")) && (this.incBatteryEventNotify)) {
            buf.append(" " + ".IncBatteryEventNotify".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("ExcBatteryEventNotify")) && (this.excBatteryEventNotify)) {
            buf.append(" " + ".ExcBatteryEventNotify".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("IncTemperatureEventNotify")) && (this.incTemperatureEventNotify)) {
            buf.append(" " + ".IncTemperatureEventNotify".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("ExcTemperatureEventNotify")) && (this.excTemperatureEventNotify)) {
            buf.append(" " + ".ExcTemperatureEventNotify".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("IncPowerEventNotify")) && (this.incPowerEventNotify)) {
            buf.append(" " + ".IncPowerEventNotify".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("ExcPowerEventNotify")) && (this.excPowerEventNotify)) {
            buf.append(" " + ".ExcPowerEventNotify".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("IncDatabaseEventNotify")) && (this.incDatabaseEventNotify)) {
            buf.append(" " + ".IncDatabaseEventNotify".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("ExcDatabaseEventNotify")) && (this.excDatabaseEventNotify)) {
            buf.append(" " + ".ExcDatabaseEventNotify".toLowerCase(Locale.ENGLISH));
        }
        // The Radioerror and Batchmode keys follow the same flag-and-field rule as the rest.
        if ((settings.get("IncRadioerrorEventNotify")) && (this.incRadioErrorEventNotify)) {
            buf.append(" " + ".IncRadioerrorEventNotify".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("ExcRadioerrorEventNotify")) && (this.excRadioErrorEventNotify)) {
            buf.append(" " + ".ExcRadioerrorEventNotify".toLowerCase(Locale.ENGLISH));
        }
        if ((settings.get("IncBatchmodeEventNotify")) && (this.incBatchModeEventNotify)) {
            buf.append(" " + ".IncBatchmodeEventNotify".toLowerCase(Locale.ENGLISH));
        }
        // When no option is active the loop-free sequence leaves just "protocolconfig".
        if ((settings.get("ExcBatchmodeEventNotify")) && (this.excBatchModeEventNotify)) {
            buf.append(" " + ".ExcBatchmodeEventNotify".toLowerCase(Locale.ENGLISH));
        }

        // Each call builds a new string from the current state and changes nothing, so it can be
        // called again after further parse or setter calls.
        return buf.toString();
    }
}
