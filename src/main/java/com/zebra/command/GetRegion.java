/*
 * Holds an optional region string for the getregion command, taken from parse or setRegion and
 * written back as "getregion .region" followed by the text only when a region was supplied.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GetRegion extends Command {
    private String region;

    private Map<String, Boolean> flags;

    public GetRegion() {
        flags = new HashMap<String, Boolean>();
        flags.put("region", false);
    }

    @Override
    public void parse(String command) {
        String[] tokens = command.split(",")[0].split("\\.");
        String v = ParamUtil.findValue(tokens, "region");
        if (!ParamUtil.isBlank(v)) {
            // The region is kept as the raw text found for the key; nothing here looks it up or
            // checks it.
            region = v;
            flags.put("region", true);
        }
    }

    @Override
    public String toCommandString() {
        StringBuilder builder = new StringBuilder();
        builder.append("GetRegion".toLowerCase(Locale.ENGLISH));
        if (flags.get("region")) {
            builder.append(" ").append(".region".toLowerCase(Locale.ENGLISH)).append(" ");
            builder.append(region);
        }
        return builder.toString();
    }

    /**
     * Marks the region as supplied, so toCommandString writes it.
     */
    public void setRegion(String region) {
        flags.put("region", true);
        this.region = region;
    }
}
