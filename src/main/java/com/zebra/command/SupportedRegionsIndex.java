/*
 * Locates the "RegionCode:" and "Name:" label tokens in a comma-separated supported-regions reply,
 * storing each zero-based position; if a label repeats, only its first position is kept, and an
 * absent label leaves -1.
 */
package com.zebra.command;

import java.util.Arrays;
import java.util.List;

class SupportedRegionsIndex extends ResponseIndex {

    public int regionCodeIndex = -1;
    public int nameIndex = -1;

    @Override
    public ResponseType getKind() {
        return ResponseType.SUPPORTEDREGIONS;
    }

    public static SupportedRegionsIndex parse(String response) {
        SupportedRegionsIndex result = new SupportedRegionsIndex();
        String[] parts = response.split(",");

        List<String> rspList = Arrays.asList(parts);
        if (response.contains("RegionCode:"))
            result.regionCodeIndex = rspList.indexOf("RegionCode:");
        if (response.contains("Name:"))
            result.nameIndex = rspList.indexOf("Name:");

        return result;
    }
}
