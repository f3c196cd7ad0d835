/*
 * Maps a comma-separated tag-data reply to the positions of its labelled fields. parse stores the
 * zero-based index of each fixed label token, -1 when absent, then scans every token for operation
 * status labels, collecting display names and positions into two parallel arrays of equal length
 * and order.
 */
package com.zebra.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class TagDataIndex extends ResponseIndex {

    public int epcIdIndex = -1;
    public int firstSeenTimeIndex = -1;
    public int lastSeenTimeIndex = -1;
    public int pcIndex = -1;
    public int rssiIndex = -1;
    public int phaseIndex = -1;
    public int channelIndexIndex = -1;
    public int tagSeenCountIndex = -1;
    public int responseIndex = -1;
    public int resultIndex = -1;
    /** No label of the reply gives these columns, so they stay -1. */
    public int crc = -1, antenna = -1, memBank = -1;

    /**
     * Entry i of statusNames describes the label found at position statusIndices[i].
     */
    public String[] statusNames;
    public Integer[] statusIndices;

    @Override
    public ResponseType getKind() {
        return ResponseType.TAGDATA;
    }

    public static TagDataIndex parse(String response) {
        TagDataIndex result = new TagDataIndex();
        String[] parts = response.split(",");

        List<String> rspList = Arrays.asList(parts);
        if (response.contains("EPCId:"))
            result.epcIdIndex = rspList.indexOf("EPCId:");
        if (response.contains("Firstseentime:"))
            result.firstSeenTimeIndex = rspList.indexOf("Firstseentime:");
        if (response.contains("Lastseentime:"))
            result.lastSeenTimeIndex = rspList.indexOf("Lastseentime:");
        if (response.contains("PC:"))
            result.pcIndex = rspList.indexOf("PC:");
        if (response.contains("RSSI:"))
            result.rssiIndex = rspList.indexOf("RSSI:");
        if (response.contains("Phase:"))
            result.phaseIndex = rspList.indexOf("Phase:");
        if (response.contains("ChannelIndex:"))
            result.channelIndexIndex = rspList.indexOf("ChannelIndex:");
        if (response.contains("TagSeenCount:"))
            result.tagSeenCountIndex = rspList.indexOf("TagSeenCount:");
        // Label matching is case-sensitive: "response:" and "result:" are lower-case, unlike
        // "RSSI:" or "PC:".
        if (response.contains("response:"))
            result.responseIndex = rspList.indexOf("response:");
        if (response.contains("result:"))
            result.resultIndex = rspList.indexOf("result:");

        List<String> statusNames = new ArrayList<>();
        List<Integer> statusIndices = new ArrayList<>();

        for (int i = 0; i < parts.length; i++) {
            // The contains test is only a prefilter; just the six exact labels in the switch are
            // recorded, and other tokens holding "Status:" are skipped.
            if (parts[i].contains("Status:")) {
                switch (parts[i]){
                    case "readStatus:":
                        // Dropping the seven characters of "Status:" gives the name; "readStatus:"
                        // also appends the following token, so "readStatus:,OK" yields "read:OK".
                        // If it is the last token there is no i + 1 and
                        // ArrayIndexOutOfBoundsException is thrown.
                        statusNames.add(parts[i].substring(0, parts[i].length() - 7) + ":" + parts[i + 1]);
                        statusIndices.add(i);
                        break;
                    case "writeStatus:":
                    case "lockStatus:":
                    case "killStatus:":
                    case "blockEraseStatus:":
                    case "blockPermaLockStatus:":
                        // These keep just the stripped name, for example "blockPermaLockStatus:"
                        // becomes "blockPermaLock".
                        statusNames.add(parts[i].substring(0, parts[i].length() - 7));
                        statusIndices.add(i);
                }
            }
        }
        result.statusNames = statusNames.toArray(new String[statusNames.size()]);
        result.statusIndices = statusIndices.toArray(new Integer[statusIndices.size()]);

        return result;
    }
}
