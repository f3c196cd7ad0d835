/*
 * Models the setregulatory command: region and enabledchannels carry a value, while hoppingon and
 * hoppingoff are bare flags. parse and the setters both fill the fields and mark the presence map.
 * toCommandString emits only marked parameters in a fixed order: region, hoppingon, hoppingoff,
 * enabledchannels. The getters return the fields directly, whether or not the matching parameter
 * was ever given.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SetRegulatoryCommand extends Command {

    private String region;
    private boolean hoppingOn;
    private boolean hoppingOff;
    private String enabledChannels;

    // Which parameters have been given a value
    private Map<String, Boolean> presence = new HashMap<>();

    {
        // Keys are all lower-case and must match the strings used in parse, toCommandString and
        // the setters exactly, because lookups are case-sensitive and a missing key would unbox
        // null in toCommandString.
        presence.put("region", false);
        presence.put("hoppingon", false);
        presence.put("hoppingoff", false);
        presence.put("enabledchannels", false);
    }

    @Override
    public void parse(String command) {
        String[] temps = command.split(",")[0].split("\\.");

        // A blank region is ignored, keeping any earlier value and flag.
        String regionTmp = ParamUtil.findValue(temps, "region");
        if(!ParamUtil.isBlank(regionTmp)) {
            region = regionTmp;
            presence.put("region", true);
        }

        // Hopping flags are reset to false when absent, so a reparse drops them from the output
        // even though their presence entry stays true.
        if(ParamUtil.containsPrefix(temps, "hoppingon")) {
            presence.put("hoppingon", true);
            hoppingOn = true;
        } else {
            hoppingOn = false;
        }

        if(ParamUtil.containsPrefix(temps, "hoppingoff")) {
            presence.put("hoppingoff", true);
            hoppingOff = true;
        } else {
            hoppingOff = false;
        }

        String enabledChannelsTmp = ParamUtil.findValue(temps, "enabledchannels");
        if(!ParamUtil.isBlank(enabledChannelsTmp)) {
            enabledChannels = enabledChannelsTmp;
            presence.put("enabledchannels", true);
        }
    }

    @Override
    public String toCommandString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("SetRegulatory".toLowerCase(Locale.ENGLISH));
        // Example: a region of X1 with hoppingon set renders "setregulatory .region X1
        // .hoppingon"; the value keeps its own case and only names are lowered.
        if(presence.get("region")) {
            stringBuilder.append(" ");
            stringBuilder.append(".region".toLowerCase(Locale.ENGLISH));
            stringBuilder.append(" ");
            stringBuilder.append(region);
        }
        if(presence.get("hoppingon") && hoppingOn) {
            stringBuilder.append(" ");
            stringBuilder.append(".hoppingon".toLowerCase(Locale.ENGLISH));
        }
        if(presence.get("hoppingoff") && hoppingOff) {
            stringBuilder.append(" ");
            stringBuilder.append(".hoppingoff".toLowerCase(Locale.ENGLISH));
        }
        if(presence.get("enabledchannels")) {
            stringBuilder.append(" ");
            stringBuilder.append(".enabledchannels".toLowerCase(Locale.ENGLISH));
            stringBuilder.append(" ");
            stringBuilder.append(enabledChannels);
        }

        return stringBuilder.toString();
    }

    public String getRegion() {
        return region;
    }

    public boolean isHoppingOn() {
        return hoppingOn;
    }

    public boolean isHoppingOff() {
        return hoppingOff;
    }

    public String getEnabledChannels() {
        return enabledChannels;
    }

    /**
     * Setters mark presence unconditionally, so a value set here is written even if parse never
     * saw the parameter.
     */
    public void setRegion(String region) {
        this.presence.put("region", true);
        this.region = region;
    }

    public void setHoppingOn(boolean hoppingOn) {
        this.presence.put("hoppingon", true);
        this.hoppingOn = hoppingOn;
    }

    public void setHoppingOff(boolean hoppingOff) {
        this.presence.put("hoppingoff", true);
        this.hoppingOff = hoppingOff;
    }

    public void setEnabledChannels(String enabledChannels) {
        this.presence.put("enabledchannels", true);
        this.enabledChannels = enabledChannels;
    }
}
