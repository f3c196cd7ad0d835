/*
 * Holds two sets of access-filter settings and converts them between a dot-separated option string
 * and parameter text. Each set has a mask bank, start position, data and mask bytes, match length
 * and two on/off options. parseParams stores each setting it finds and marks its key true in
 * flags. toParameterString writes the word accesscriteria, then only the settings whose key is
 * true. The flags map is the only link between the two methods, so a field assigned without its
 * flag is never output.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AccessFilters
{
    /**
     * Assigned only in the same step that sets the filter1maskbank flag, so toParameterString
     * reads it only after parseParams has filled it.
     */
    private Bank filter1MaskBank;
    private short filter1MaskStartPos;
    /**
     * Filled by ParamUtil.decodeBytes from hex text and written back through
     * ParamUtil.convertBytes with the same byteArray and Hex arguments.
     */
    private byte [] filter1Data;
    private byte [] filter1Mask;
    private short filter1MatchLength;
    /**
     * DoMatch and NoMatch are independent: nothing here stops both being true, and each is then
     * emitted on its own.
     */
    private boolean filter1DoMatch;
    private boolean filter1NoMatch;
    /**
     * The filter2 fields mirror the filter1 fields one for one and are handled by parallel blocks
     * in both methods.
     */
    private Bank filter2MaskBank;
    private short filter2MaskStartPos;
    private byte [] filter2Data;
    private byte [] filter2Mask;
    private short filter2MatchLength;
    private boolean filter2DoMatch;
    private boolean filter2NoMatch;

    /**
     * Maps each lowercase option key to whether parseParams has found it; this class only ever
     * switches a key from false to true.
     */
    private Map<String, Boolean> flags = new HashMap<String, Boolean>();

    /**
     * Every key is seeded false because toParameterString unboxes flags.get(key) directly, and an
     * unseeded key would give null and throw NullPointerException.
     */
    public AccessFilters()
    {
        this.flags.put("filter1maskbank", false);
        this.flags.put("filter1maskstartpos", false);
        this.flags.put("filter1data", false);
        this.flags.put("filter1mask", false);
        this.flags.put("filter1matchlength", false);
        this.flags.put("filter1domatch", false);
        this.flags.put("filter1nomatch", false);
        this.flags.put("filter2maskbank", false);
        this.flags.put("filter2maskstartpos", false);
        this.flags.put("filter2data", false);
        this.flags.put("filter2mask", false);
        this.flags.put("filter2matchlength", false);
        this.flags.put("filter2domatch", false);
        this.flags.put("filter2nomatch", false);
    }

    /**
     * For each flagged setting, appends a space, the dotted key and, for valued settings, another
     * space and the value, in the fixed order of the code. For example filter1MaskStartPos 32 plus
     * filter1DoMatch gives "accesscriteria .filter1maskstartpos 32 .filter1domatch".
     */
    public String toParameterString()
    {
        StringBuilder paramString = new StringBuilder();
        // Lowercasing with Locale.ENGLISH keeps the text independent of the default locale, such
        // as Turkish rules for the letter i.
        paramString.append("Accesscriteria".toLowerCase(Locale.ENGLISH));

        if (this.flags.get("filter1maskbank"))
        {
            paramString.append(" " + ".filter1maskbank".toLowerCase(Locale.ENGLISH) + " ");
            paramString.append(this.filter1MaskBank.getValue());
        }

        if (this.flags.get("filter1maskstartpos"))
        {
            paramString.append(" " + ".filter1maskstartpos".toLowerCase(Locale.ENGLISH) + " ");
            paramString.append(this.filter1MaskStartPos);
        }

        if (this.flags.get("filter1data"))
        {
            paramString.append(" " + ".filter1data".toLowerCase(Locale.ENGLISH) + " ");
            // Byte arrays go out as hex text through ParamUtil.convertBytes, the inverse of the
            // decodeBytes call in parseParams.
            paramString.append(ParamUtil.convertBytes(this.filter1Data, "byteArray", "Hex"));
        }

        if (this.flags.get("filter1mask"))
        {
            paramString.append(" " + ".filter1mask".toLowerCase(Locale.ENGLISH) + " ");
            paramString.append(ParamUtil.convertBytes(this.filter1Mask, "byteArray", "Hex"));
        }

        if (this.flags.get("filter1matchlength"))
        {
            paramString.append(" " + ".filter1matchlength".toLowerCase(Locale.ENGLISH) + " ");
            paramString.append(this.filter1MatchLength);
        }

        // An option word carries no value; it is appended only when both its flag and its field
        // are true.
        if (this.flags.get("filter1domatch"))
        {
            if (this.filter1DoMatch)
            {
                paramString.append(" " + ".filter1domatch".toLowerCase(Locale.ENGLISH));
            }
        }

        if (this.flags.get("filter1nomatch"))
        {
            if (this.filter1NoMatch)
            {
                paramString.append(" " + ".filter1nomatch".toLowerCase(Locale.ENGLISH));
            }
        }

        if (this.flags.get("filter2maskbank"))
        {
            paramString.append(" " + ".filter2maskbank".toLowerCase(Locale.ENGLISH) + " ");
            paramString.append(this.filter2MaskBank.getValue());
        }

        if (this.flags.get("filter2maskstartpos"))
        {
            paramString.append(" " + ".filter2maskstartpos".toLowerCase(Locale.ENGLISH) + " ");
            paramString.append(this.filter2MaskStartPos);
        }

        if (this.flags.get("filter2data"))
        {
            paramString.append(" " + ".filter2data".toLowerCase(Locale.ENGLISH) + " ");
            paramString.append(ParamUtil.convertBytes(this.filter2Data, "byteArray", "Hex"));
        }

        if (this.flags.get("filter2mask"))
        {
            paramString.append(" " + ".filter2mask".toLowerCase(Locale.ENGLISH) + " ");
            paramString.append(ParamUtil.convertBytes(this.filter2Mask, "byteArray", "Hex"));
        }

        if (this.flags.get("filter2matchlength"))
        {
            paramString.append(" " + ".filter2matchlength".toLowerCase(Locale.ENGLISH) + " ");
            paramString.append(this.filter2MatchLength);
        }

        if (this.flags.get("filter2domatch"))
        {
            if (this.filter2DoMatch)
            {
                paramString.append(" " + ".filter2domatch".toLowerCase(Locale.ENGLISH));
            }
        }

        if (this.flags.get("filter2nomatch"))
        {
            if (this.filter2NoMatch)
            {
                paramString.append(" " + ".filter2nomatch".toLowerCase(Locale.ENGLISH));
            }
        }

        return paramString.toString();
    }

    /**
     * Valued settings are stored only when the text ParamUtil finds is not blank, and option words
     * come from containsPrefix. A valued setting missing from a later call keeps its earlier value
     * and flag, so it is still emitted. Option words, by contrast, are reset to false on each
     * call.
     */
    public void parseParams(String optionsStr)
    {
        // Only the text before the first comma is used. A null argument throws
        // NullPointerException here, and a string made only of commas splits to an empty array, so
        // index 0 throws ArrayIndexOutOfBoundsException.
        optionsStr = optionsStr.split(",")[0];
        // The dot is escaped because split takes a regular expression, where a bare dot matches
        // any character. For example "accesscriteria .filter1domatch" yields the segments
        // "accesscriteria " and "filter1domatch".
        String[] optionParams = optionsStr.split("\\.");

        String filter1MaskBankStr = ParamUtil.findValue(optionParams, "filter1maskbank");
        if (ParamUtil.isBlank(filter1MaskBankStr) == false)
        {
            // The flag is set only after fromValue returns, so if the conversion throws, the flag
            // keeps its previous value.
            this.filter1MaskBank = Bank.fromValue(filter1MaskBankStr);
            this.flags.put("filter1maskbank", true);
        }

        String filter1MaskStartPosStr = ParamUtil.findValue(optionParams, "filter1maskstartpos");
        if (ParamUtil.isBlank(filter1MaskStartPosStr) == false)
        {
            // The result is cast to Short and unboxed, so parseValue must return a non-null Short
            // for the short type or this line throws.
            this.filter1MaskStartPos = (Short) ParamUtil.parseValue(filter1MaskStartPosStr, "short", "");
            this.flags.put("filter1maskstartpos", true);
        }

        String filter1DataStr = ParamUtil.findValue(optionParams, "filter1data");
        if (ParamUtil.isBlank(filter1DataStr) == false)
        {
            this.filter1Data = (byte []) ParamUtil.decodeBytes(filter1DataStr, "byteArray", "Hex");
            this.flags.put("filter1data", true);
        }

        String filter1MaskStr = ParamUtil.findValue(optionParams, "filter1mask");
        if (ParamUtil.isBlank(filter1MaskStr) == false)
        {
            this.filter1Mask = (byte []) ParamUtil.decodeBytes(filter1MaskStr, "byteArray", "Hex");
            this.flags.put("filter1mask", true);
        }

        String filter1MatchLengthStr = ParamUtil.findValue(optionParams, "filter1matchlength");
        if (ParamUtil.isBlank(filter1MatchLengthStr) == false)
        {
            this.filter1MatchLength = (Short) ParamUtil.parseValue(filter1MatchLengthStr, "short", "");
            this.flags.put("filter1matchlength", true);
        }

        // The else branch clears the field but leaves any flag that is already true, which is why
        // toParameterString tests both.
        if (ParamUtil.containsPrefix(optionParams, "filter1domatch"))
        {
            this.flags.put("filter1domatch", true);
            this.filter1DoMatch = true;
        } else
        {
            this.filter1DoMatch = false;
        }

        if (ParamUtil.containsPrefix(optionParams, "filter1nomatch"))
        {
            this.flags.put("filter1nomatch", true);
            this.filter1NoMatch = true;
        } else
        {
            this.filter1NoMatch = false;
        }

        // Filter2 parsing repeats the filter1 steps with the filter2 keys and runs whether or not
        // any filter1 key was found.
        String filter2MaskBankStr = ParamUtil.findValue(optionParams, "filter2maskbank");
        if (ParamUtil.isBlank(filter2MaskBankStr) == false)
        {
            this.filter2MaskBank = Bank.fromValue(filter2MaskBankStr);
            this.flags.put("filter2maskbank", true);
        }

        String filter2MaskStartPosStr = ParamUtil.findValue(optionParams, "filter2maskstartpos");
        if (ParamUtil.isBlank(filter2MaskStartPosStr) == false)
        {
            this.filter2MaskStartPos = (Short) ParamUtil.parseValue(filter2MaskStartPosStr, "short", "");
            this.flags.put("filter2maskstartpos", true);
        }

        String filter2DataStr = ParamUtil.findValue(optionParams, "filter2data");
        if (ParamUtil.isBlank(filter2DataStr) == false)
        {
            this.filter2Data = (byte []) ParamUtil.decodeBytes(filter2DataStr, "byteArray", "Hex");
            this.flags.put("filter2data", true);
        }

        String filter2MaskStr = ParamUtil.findValue(optionParams, "filter2mask");
        if (ParamUtil.isBlank(filter2MaskStr) == false)
        {
            this.filter2Mask = (byte []) ParamUtil.decodeBytes(filter2MaskStr, "byteArray", "Hex");
            this.flags.put("filter2mask", true);
        }

        String filter2MatchLenStr = ParamUtil.findValue(optionParams, "filter2matchlength");
        if (ParamUtil.isBlank(filter2MatchLenStr) == false)
        {
            this.filter2MatchLength = (Short) ParamUtil.parseValue(filter2MatchLenStr, "short", "");
            this.flags.put("filter2matchlength", true);
        }

        if (ParamUtil.containsPrefix(optionParams, "filter2domatch"))
        {
            this.flags.put("filter2domatch", true);
            this.filter2DoMatch = true;
        } else
        {
            this.filter2DoMatch = false;
        }

        if (ParamUtil.containsPrefix(optionParams, "filter2nomatch"))
        {
            this.flags.put("filter2nomatch", true);
            this.filter2NoMatch = true;
        } else
        {
            this.filter2NoMatch = false;
        }
    }
}
