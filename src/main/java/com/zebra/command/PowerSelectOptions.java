/*
 * Carries four on/off select and summary-notify options plus a short power value, parsed from a
 * dot-separated option string and re-emitted as parameter text. The flags map, keyed by the
 * mixed-case names, records which settings parseParams found, and toParameterString emits only
 * those.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PowerSelectOptions
{
    private boolean doSelect;
    private boolean noSelect;
    private boolean enableSummaryNotify;
    private boolean disableSummaryNotify;
    private short power;

    private Map<String, Boolean> flags = new HashMap<String, Boolean>();

    public PowerSelectOptions()
    {
        this.flags.put("DoSelect", false);
        this.flags.put("NoSelect", false);
        this.flags.put("EnableSummaryNotify", false);
        this.flags.put("DisableSummaryNotify", false);
        this.flags.put("Power", false);
    }

    /**
     * Each option word is emitted when its flag and field are both true, tested in a single
     * condition. Power comes last with its value; for example power 300 alone gives " .power 300".
     */
    public String toParameterString()
    {
        StringBuilder paramString = new StringBuilder();
        if(this.flags.get("DoSelect") && this.doSelect)
        {
            paramString.append(" " + ".DoSelect".toLowerCase(Locale.ENGLISH));
        }

        if(this.flags.get("NoSelect") && this.noSelect)
        {
            paramString.append(" " + ".NoSelect".toLowerCase(Locale.ENGLISH));
        }

        if(this.flags.get("EnableSummaryNotify") && this.enableSummaryNotify)
        {
            paramString.append(" " + ".EnableSummaryNotify".toLowerCase(Locale.ENGLISH));
        }

        if(this.flags.get("DisableSummaryNotify") && this.disableSummaryNotify)
        {
            paramString.append(" " + ".DisableSummaryNotify".toLowerCase(Locale.ENGLISH));
        }

        if(this.flags.get("Power"))
        {
            paramString.append(" " + ".Power".toLowerCase(Locale.ENGLISH) + " ");
            paramString.append(this.power);
        }

        return paramString.toString();
    }

    /**
     * Splits on the first comma and then on literal dots. Absent options are reset to false, but
     * an earlier power value and its flag survive a later call that omits Power.
     */
    public void parseParams(String optionsStr)
    {
        optionsStr = optionsStr.split(",")[0];
        String [] optionParams = optionsStr.split("\\.");

        if(ParamUtil.containsPrefix(optionParams, "DoSelect"))
        {
            this.flags.put("DoSelect", true);
            this.doSelect = true;
        }
        else
        {
            this.doSelect = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "NoSelect"))
        {
            this.flags.put("NoSelect", true);
            this.noSelect = true;
        }
        else
        {
            this.noSelect = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "EnableSummaryNotify"))
        {
            this.flags.put("EnableSummaryNotify", true);
            this.enableSummaryNotify = true;
        }
        else
        {
            this.enableSummaryNotify = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "DisableSummaryNotify"))
        {
            this.flags.put("DisableSummaryNotify", true);
            this.disableSummaryNotify = true;
        }
        else
        {
            this.disableSummaryNotify = false;
        }

        String powerStr = ParamUtil.findValue(optionParams, "Power");
        if(ParamUtil.isBlank(powerStr) == false)
        {
            // Cast to Short and unboxed, so parseValue must return a non-null Short; the flag is
            // set only after this step succeeds.
            this.power = (Short) ParamUtil.parseValue(powerStr, "short", "");
            this.flags.put("Power", true);
        }
    }
}
