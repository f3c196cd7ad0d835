/*
 * Models one select record: target, action, mask bank, mask start position, match pattern bytes,
 * match length and two truncate options. It converts the record between a dot-separated option
 * string and parameter text that starts with the word selectrecord. parseParams converts each
 * value it finds through InventoryFlag, SelectAction, Bank or ParamUtil and marks it in flags.
 * toParameterString emits only flagged settings, in a fixed order.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SelectRecordConfig
{
    private InventoryFlag target;
    private SelectAction action;
    private Bank maskBank;
    private short maskStartPos;
    private byte [] matchPattern;
    private short matchLength;
    private boolean doTruncate;
    private boolean noTruncate;

    /**
     * Each key is seeded false by the constructor and only ever switched to true, so a parsed
     * valued setting stays in the output for the life of the instance.
     */
    private Map<String, Boolean> flags = new HashMap<String, Boolean>();

    public SelectRecordConfig()
    {
        this.flags.put("Target", false);
        this.flags.put("Action", false);
        this.flags.put("MaskBank", false);
        this.flags.put("MaskStartPos", false);
        this.flags.put("MatchPattern", false);
        this.flags.put("MatchLength", false);
        this.flags.put("DoTruncate", false);
        this.flags.put("NoTruncate", false);
    }

    /**
     * For example, with target and maskStartPos 16 flagged the text is "selectrecord .target X
     * .maskstartpos 16", where X is whatever target.getValue() returns.
     */
    public String toParameterString()
    {
        StringBuilder paramString = new StringBuilder();
        paramString.append("SelectRecord".toLowerCase(Locale.ENGLISH));
        if(this.flags.get("Target"))
        {
            paramString.append(" " + ".Target".toLowerCase(Locale.ENGLISH) + " ");
            // getValue is called only under the Target flag, which parseParams sets in the same
            // step that assigns target.
            paramString.append(this.target.getValue());
        }

        if(this.flags.get("Action"))
        {
            paramString.append(" " + ".Action".toLowerCase(Locale.ENGLISH) + " ");
            paramString.append(this.action.getValue());
        }

        if(this.flags.get("MaskBank"))
        {
            paramString.append(" " + ".MaskBank".toLowerCase(Locale.ENGLISH) + " ");
            paramString.append(this.maskBank.getValue());
        }

        if(this.flags.get("MaskStartPos"))
        {
            paramString.append(" " + ".MaskStartPos".toLowerCase(Locale.ENGLISH) + " ");
            paramString.append(this.maskStartPos);
        }

        if(this.flags.get("MatchPattern"))
        {
            paramString.append(" " + ".MatchPattern".toLowerCase(Locale.ENGLISH) + " ");
            // The pattern is written as hex through ParamUtil.convertBytes, matching the
            // decodeBytes call that filled it.
            paramString.append(ParamUtil.convertBytes(this.matchPattern, "byteArray", "Hex"));
        }

        if(this.flags.get("MatchLength"))
        {
            paramString.append(" " + ".MatchLength".toLowerCase(Locale.ENGLISH) + " ");
            paramString.append(this.matchLength);
        }

        if(this.flags.get("DoTruncate"))
        {
            if(this.doTruncate)
            {
                paramString.append(" " + ".DoTruncate".toLowerCase(Locale.ENGLISH));
            }
        }

        if(this.flags.get("NoTruncate"))
        {
            if(this.noTruncate)
            {
                paramString.append(" " + ".NoTruncate".toLowerCase(Locale.ENGLISH));
            }
        }

        return paramString.toString();
    }

    /**
     * Takes the text before the first comma and splits it on literal dots; a null argument or a
     * string of only commas throws at the first split. Each flag is set after its conversion, so a
     * conversion that throws leaves that flag unchanged.
     */
    public void parseParams(String optionsStr)
    {
        optionsStr = optionsStr.split(",")[0];
        String [] optionParams = optionsStr.split("\\.");

        String targetStr = ParamUtil.findValue(optionParams, "Target");
        if(ParamUtil.isBlank(targetStr) == false)
        {
            this.target = InventoryFlag.fromValue(targetStr);
            this.flags.put("Target", true);
        }

        String actionStr = ParamUtil.findValue(optionParams, "Action");
        if(ParamUtil.isBlank(actionStr) == false)
        {
            this.action = SelectAction.fromValue(actionStr);
            this.flags.put("Action", true);
        }

        String maskBankStr = ParamUtil.findValue(optionParams, "MaskBank");
        if(ParamUtil.isBlank(maskBankStr) == false)
        {
            this.maskBank = Bank.fromValue(maskBankStr);
            this.flags.put("MaskBank", true);
        }

        String maskStartPosStr = ParamUtil.findValue(optionParams, "MaskStartPos");
        if(ParamUtil.isBlank(maskStartPosStr) == false)
        {
            // Cast to Short and unboxed, so parseValue must return a non-null Short for the short
            // type.
            this.maskStartPos = (Short) ParamUtil.parseValue(maskStartPosStr, "short", "");
            this.flags.put("MaskStartPos", true);
        }

        String matchPatternStr = ParamUtil.findValue(optionParams, "MatchPattern");
        if(ParamUtil.isBlank(matchPatternStr) == false)
        {
            this.matchPattern = (byte []) ParamUtil.decodeBytes(matchPatternStr, "byteArray", "Hex");
            this.flags.put("MatchPattern", true);
        }

        String matchLenStr = ParamUtil.findValue(optionParams, "MatchLength");
        if(ParamUtil.isBlank(matchLenStr) == false)
        {
            this.matchLength = (Short) ParamUtil.parseValue(matchLenStr, "short", "");
            this.flags.put("MatchLength", true);
        }

        // DoTruncate and NoTruncate are read independently; both may end up true and are then both
        // output.
        if(ParamUtil.containsPrefix(optionParams, "DoTruncate"))
        {
            this.flags.put("DoTruncate", true);
            this.doTruncate = true;
        }
        else
        {
            this.doTruncate = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "NoTruncate"))
        {
            this.flags.put("NoTruncate", true);
            this.noTruncate = true;
        }
        else
        {
            this.noTruncate = false;
        }
    }
}
