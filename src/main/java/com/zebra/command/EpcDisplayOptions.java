/*
 * Converts EPC display settings, an integer epcLen value and ten on/off option words, between a
 * dot-separated option string and parameter text. parseParams fills the fields and marks their
 * keys true in flags, and toParameterString emits only marked keys. The two methods communicate
 * only through that map and the fields.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EpcDisplayOptions
{
    /**
     * Held as an int, unlike the short values in the sibling option classes, and emitted only when
     * the epcLen flag is true.
     */
    private int epcLength;
    private boolean assertU;
    private boolean showEpc;
    private boolean hideEpc;
    private boolean showTid;
    private boolean hideSomeTid;
    private boolean hideAllTid;
    private boolean showUser;
    private boolean hideUser;
    private boolean toggleRange;
    private boolean reduceRange;

    /**
     * Keyed by the exact strings the constructor seeds. The mixed-case key epcLen must match in
     * all three methods, because looking up an unseeded key returns null and unboxing it throws.
     */
    private Map<String, Boolean> flags = new HashMap<String, Boolean>();

    public EpcDisplayOptions()
    {
        this.flags.put("epcLen", false);
        this.flags.put("assertu", false);
        this.flags.put("showepc", false);
        this.flags.put("hideepc", false);
        this.flags.put("showtid", false);
        this.flags.put("hidesometid", false);
        this.flags.put("hidealltid", false);
        this.flags.put("showuser", false);
        this.flags.put("hideuser", false);
        this.flags.put("togglerange", false);
        this.flags.put("reducerange", false);
    }

    /**
     * No leading command word is added, so output is empty when nothing is set and otherwise
     * starts with a space. For example epcLength 96 with showEpc gives " .epclen 96 .showepc",
     * since lowercasing turns .epcLen into .epclen.
     */
    public String toParameterString()
    {
        StringBuilder paramString = new StringBuilder();
        if(this.flags.get("epcLen"))
        {
            paramString.append(" " + ".epcLen".toLowerCase(Locale.ENGLISH) + " ");
            paramString.append(this.epcLength);
        }

        // Each option word needs both its flag and its field true. A flag left true by an earlier
        // parse is masked once the field is reset to false.
        if(this.flags.get("assertu"))
        {
            if(this.assertU)
            {
                paramString.append(" " + ".assertu".toLowerCase(Locale.ENGLISH));
            }
        }

        if(this.flags.get("showepc"))
        {
            if(this.showEpc)
            {
                paramString.append(" " + ".showepc".toLowerCase(Locale.ENGLISH));
            }
        }

        if(this.flags.get("hideepc"))
        {
            if(this.hideEpc)
            {
                paramString.append(" " + ".hideepc".toLowerCase(Locale.ENGLISH));
            }
        }

        if(this.flags.get("showtid"))
        {
            if(this.showTid)
            {
                paramString.append(" " + ".showtid".toLowerCase(Locale.ENGLISH));
            }
        }

        if(this.flags.get("hidesometid"))
        {
            if(this.hideSomeTid)
            {
                paramString.append(" " + ".hidesometid".toLowerCase(Locale.ENGLISH));
            }
        }

        if(this.flags.get("hidealltid"))
        {
            if(this.hideAllTid)
            {
                paramString.append(" " + ".hidealltid".toLowerCase(Locale.ENGLISH));
            }
        }

        if(this.flags.get("showuser"))
        {
            if(this.showUser)
            {
                paramString.append(" " + ".showuser".toLowerCase(Locale.ENGLISH));
            }
        }

        if(this.flags.get("hideuser"))
        {
            if(this.hideUser)
            {
                paramString.append(" " + ".hideuser".toLowerCase(Locale.ENGLISH));
            }
        }

        if(this.flags.get("togglerange"))
        {
            if(this.toggleRange)
            {
                paramString.append(" " + ".togglerange".toLowerCase(Locale.ENGLISH));
            }
        }

        if(this.flags.get("reducerange"))
        {
            if(this.reduceRange)
            {
                paramString.append(" " + ".reducerange".toLowerCase(Locale.ENGLISH));
            }
        }

        return paramString.toString();
    }

    /**
     * Reads the part before the first comma and splits it on literal dots; a null argument throws
     * NullPointerException at the first split.
     */
    public void parseParams(String optionsStr)
    {
        optionsStr = optionsStr.split(",")[0];
        String [] optionParams = optionsStr.split("\\.");

        String epcLenStr = ParamUtil.findValue(optionParams, "epcLen");
        if(ParamUtil.isBlank(epcLenStr) == false)
        {
            // The result is cast to Integer and unboxed, so parseValue must return a non-null
            // Integer for the int type.
            this.epcLength = (Integer) ParamUtil.parseValue(epcLenStr, "int", "");
            this.flags.put("epcLen", true);
        }

        // Paired options such as showepc and hideepc are tested independently; both can be true at
        // once and are then both emitted.
        if(ParamUtil.containsPrefix(optionParams, "assertu"))
        {
            this.flags.put("assertu", true);
            this.assertU = true;
        }
        else
        {
            this.assertU = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "showepc"))
        {
            this.flags.put("showepc", true);
            this.showEpc = true;
        }
        else
        {
            this.showEpc = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "hideepc"))
        {
            this.flags.put("hideepc", true);
            this.hideEpc = true;
        }
        else
        {
            this.hideEpc = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "showtid"))
        {
            this.flags.put("showtid", true);
            this.showTid = true;
        }
        else
        {
            this.showTid = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "hidesometid"))
        {
            this.flags.put("hidesometid", true);
            this.hideSomeTid = true;
        }
        else
        {
            this.hideSomeTid = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "hidealltid"))
        {
            this.flags.put("hidealltid", true);
            this.hideAllTid = true;
        }
        else
        {
            this.hideAllTid = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "showuser"))
        {
            this.flags.put("showuser", true);
            this.showUser = true;
        }
        else
        {
            this.showUser = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "hideuser"))
        {
            this.flags.put("hideuser", true);
            this.hideUser = true;
        }
        else
        {
            this.hideUser = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "togglerange"))
        {
            this.flags.put("togglerange", true);
            this.toggleRange = true;
        }
        else
        {
            this.toggleRange = false;
        }

        if(ParamUtil.containsPrefix(optionParams, "reducerange"))
        {
            this.flags.put("reducerange", true);
            this.reduceRange = true;
        }
        else
        {
            this.reduceRange = false;
        }
    }
}
