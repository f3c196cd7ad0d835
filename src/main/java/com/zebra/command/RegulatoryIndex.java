/*
 * Indexes a regulatory-configuration reply by storing the zero-based position of each of its three
 * label tokens after splitting on commas. A label counts only as a whole token: in
 * "RegionCode:,x,SupportedChannels:,y" regionCodeIndex is 0, supportedChannelsIndex is 2 and
 * hoppingConfigurableIndex stays -1.
 */
package com.zebra.command;

import java.util.Arrays;
import java.util.List;

class RegulatoryIndex extends ResponseIndex {

    public int regionCodeIndex = -1;
    public int hoppingConfigurableIndex = -1;
    public int supportedChannelsIndex = -1;

    @Override
    public ResponseType getKind() {
        return ResponseType.REGULATORYCONFIG;
    }

    public static RegulatoryIndex parse(String response) {
        RegulatoryIndex result = new RegulatoryIndex();
        String[] parts = response.split(",");

        List<String> rspList = Arrays.asList(parts);
        if (response.contains("RegionCode:"))
            result.regionCodeIndex = rspList.indexOf("RegionCode:");

        if (response.contains("HoppingConfigurable:"))
            result.hoppingConfigurableIndex = rspList.indexOf("HoppingConfigurable:");

        if (response.contains("SupportedChannels:"))
            result.supportedChannelsIndex = rspList.indexOf("SupportedChannels:");

        return result;
    }
}
