/*
 * Finds the zero-based positions of the "Device:" and "Version:" tokens in a comma-separated
 * version reply, for example 0 and 2 in "Device:,x,Version:,y"; absent labels leave -1.
 */
package com.zebra.command;

import java.util.Arrays;
import java.util.List;

class VersionIndex extends ResponseIndex {

    public int deviceIndex = -1;
    public int versionIndex = -1;

    @Override
    public ResponseType getKind() {
        return ResponseType.VERSIONINFO;
    }

    public static VersionIndex parse(String response) {
        VersionIndex result = new VersionIndex();
        String[] parts = response.split(",");

        List<String> rspList = Arrays.asList(parts);
        if (response.contains("Device:"))
            result.deviceIndex = rspList.indexOf("Device:");

        if (response.contains("Version:"))
            result.versionIndex = rspList.indexOf("Version:");

        return result;
    }
}
