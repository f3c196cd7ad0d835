/*
 * Selects which per-tag report fields to include or exclude, as fourteen on/off options: first and
 * last seen time, PC, RSSI, phase, channel index and seen count. It converts them between a
 * dot-separated option string and parameter text. parseParams sets each field from whether its
 * word appears and marks found words true in flags. toParameterString emits a word only when both
 * its flag and field are true, and no option carries a value.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TagReportFilter
{
    /**
     * Each Inc and Exc pair is independent; nothing here keeps both of a pair from being true, and
     * both are then emitted.
     */
    private boolean incFirstSeenTime;
    private boolean excFirstSeenTime;
    private boolean incLastSeenTime;
    private boolean excLastSeenTime;
    private boolean incPc;
    private boolean excPc;
    private boolean incRssi;
    private boolean excRssi;
    private boolean incPhase;
    private boolean excPhase;
    private boolean incChannelIndex;
    private boolean excChannelIndex;
    private boolean incTagSeenCount;
    private boolean excTagSeenCount;

    /**
     * Keys use the exact mixed-case option names, including ExcLastseenTime with a lowercase s.
     * That spelling must be the same in the constructor, toParameterString and parseParams.
     */
    private Map<String, Boolean> flags = new HashMap<String, Boolean>();

    /**
     * Every key read later is seeded here, because unboxing the null that flags.get returns for an
     * unseeded key throws NullPointerException.
     */
    public TagReportFilter()
    {
        this.flags.put("IncFirstSeenTime", false);
        this.flags.put("ExcFirstSeenTime", false);
        this.flags.put("IncLastSeenTime", false);
        this.flags.put("ExcLastseenTime", false);
        this.flags.put("IncPC", false);
        this.flags.put("ExcPC", false);
        this.flags.put("IncRSSI", false);
        this.flags.put("ExcRSSI", false);
        this.flags.put("IncPhase", false);
        this.flags.put("ExcPhase", false);
        this.flags.put("IncChannelIndex", false);
        this.flags.put("ExcChannelIndex", false);
        this.flags.put("IncTagSeenCount", false);
        this.flags.put("ExcTagSeenCount", false);
    }

    /**
     * Output has no leading command word and is empty when nothing is set. Otherwise each word
     * gets a leading space and is lowercased; for example incRssi and excPhase give " .incrssi
     * .excphase". The order follows the code, not the input.
     */
    public String toParameterString()
    {
        StringBuilder paramString = new StringBuilder();
        if(this.flags.get("IncFirstSeenTime") && this.incFirstSeenTime)
        {
            paramString.append(" " + ".IncFirstSeenTime".toLowerCase(Locale.ENGLISH));
        }

        if(this.flags.get("ExcFirstSeenTime") && this.excFirstSeenTime)
        {
            paramString.append(" " + ".ExcFirstSeenTime".toLowerCase(Locale.ENGLISH));
        }

        if(this.flags.get("IncLastSeenTime") && this.incLastSeenTime)
        {
            paramString.append(" " + ".IncLastSeenTime".toLowerCase(Locale.ENGLISH));
        }

        // The key and the emitted word both use ExcLastseenTime; lowercasing yields
        // .exclastseentime either way.
        if(this.flags.get("ExcLastseenTime") && this.excLastSeenTime)
        {
            paramString.append(" " + ".ExcLastseenTime".toLowerCase(Locale.ENGLISH));
        }

        if(this.flags.get("IncPC") && this.incPc)
        {
            paramString.append(" " + ".IncPC".toLowerCase(Locale.ENGLISH));
        }

        if(this.flags.get("ExcPC") && this.excPc)
        {
            paramString.append(" " + ".ExcPC".toLowerCase(Locale.ENGLISH));
        }

        if(this.flags.get("IncRSSI") && this.incRssi)
        {
            paramString.append(" " + ".IncRSSI".toLowerCase(Locale.ENGLISH));
        }

        if(this.flags.get("ExcRSSI") && this.excRssi)
        {
            paramString.append(" " + ".ExcRSSI".toLowerCase(Locale.ENGLISH));
        }

        if(this.flags.get("IncPhase") && this.incPhase)
        {
            paramString.append(" " + ".IncPhase".toLowerCase(Locale.ENGLISH));
        }

        if(this.flags.get("ExcPhase") && this.excPhase)
        {
            paramString.append(" " + ".ExcPhase".toLowerCase(Locale.ENGLISH));
        }

        if(this.flags.get("IncChannelIndex") && this.incChannelIndex)
        {
            paramString.append(" " + ".IncChannelIndex".toLowerCase(Locale.ENGLISH));
        }

        if(this.flags.get("ExcChannelIndex") && this.excChannelIndex)
        {
            paramString.append(" " + ".ExcChannelIndex".toLowerCase(Locale.ENGLISH));
        }

        if(this.flags.get("IncTagSeenCount") && this.incTagSeenCount)
        {
            paramString.append(" " + ".IncTagSeenCount".toLowerCase(Locale.ENGLISH));
        }

        if(this.flags.get("ExcTagSeenCount") && this.excTagSeenCount)
        {
            paramString.append(" " + ".ExcTagSeenCount".toLowerCase(Locale.ENGLISH));
        }

        return paramString.toString();
    }

    /**
     * Parses the text before the first comma, split on literal dots. A null argument throws
     * NullPointerException, and a string of only commas throws ArrayIndexOutOfBoundsException at
     * index 0. Every field is reassigned on each call, so the latest call alone decides the
     * fields, while flags only accumulate.
     */
    public void parseParams(String optionsStr)
    {
        optionsStr = optionsStr.split(",")[0];
        String [] optionParams = optionsStr.split("\\.");

        if(ParamUtil.containsPrefix(optionParams, "IncFirstSeenTime"))
        {
            this.flags.put("IncFirstSeenTime", true);
            this.incFirstSeenTime = true;
        }
        else
        {
            this.incFirstSeenTime = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "ExcFirstSeenTime"))
        {
            this.flags.put("ExcFirstSeenTime", true);
            this.excFirstSeenTime = true;
        }
        else
        {
            this.excFirstSeenTime = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "IncLastSeenTime"))
        {
            this.flags.put("IncLastSeenTime", true);
            this.incLastSeenTime = true;
        }
        else
        {
            this.incLastSeenTime = false;
        }

        // Searches for the ExcLastseenTime spelling; how letter case is compared is decided by
        // ParamUtil.containsPrefix.
        if(ParamUtil.containsPrefix(optionParams, "ExcLastseenTime"))
        {
            this.flags.put("ExcLastseenTime", true);
            this.excLastSeenTime = true;
        }
        else
        {
            this.excLastSeenTime = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "IncPC"))
        {
            this.flags.put("IncPC", true);
            this.incPc = true;
        }
        else
        {
            this.incPc = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "ExcPC"))
        {
            this.flags.put("ExcPC", true);
            this.excPc = true;
        }
        else
        {
            this.excPc = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "IncRSSI"))
        {
            this.flags.put("IncRSSI", true);
            this.incRssi = true;
        }
        else
        {
            this.incRssi = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "ExcRSSI"))
        {
            this.flags.put("ExcRSSI", true);
            this.excRssi = true;
        }
        else
        {
            this.excRssi = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "IncPhase"))
        {
            this.flags.put("IncPhase", true);
            this.incPhase = true;
        }
        else
        {
            this.incPhase = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "ExcPhase"))
        {
            this.flags.put("ExcPhase", true);
            this.excPhase = true;
        }
        else
        {
            this.excPhase = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "IncChannelIndex"))
        {
            this.flags.put("IncChannelIndex", true);
            this.incChannelIndex = true;
        }
        else
        {
            this.incChannelIndex = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "ExcChannelIndex"))
        {
            this.flags.put("ExcChannelIndex", true);
            this.excChannelIndex = true;
        }
        else
        {
            this.excChannelIndex = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "IncTagSeenCount"))
        {
            this.flags.put("IncTagSeenCount", true);
            this.incTagSeenCount = true;
        }
        else
        {
            this.incTagSeenCount = false;
        }

        // The last pair; once it is set, every field reflects only the current input.
        if(ParamUtil.containsPrefix(optionParams, "ExcTagSeenCount"))
        {
            this.flags.put("ExcTagSeenCount", true);
            this.excTagSeenCount = true;
        }
        else
        {
            this.excTagSeenCount = false;
        }
    }
}
