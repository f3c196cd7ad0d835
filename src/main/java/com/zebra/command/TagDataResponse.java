/*
 * Parses one comma-separated tag report line into string fields for the tag's identity and read
 * details, plus a list of per-operation results. Column positions come from a TagDataIndex, which
 * ResponseDispatcher builds for inventory, read, write and other tag commands. Plain fields are
 * copied as raw text. The status columns are walked in order, each yielding a TagEntry, until the
 * first failed operation or the first column past the line's end.
 */
package com.zebra.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag Data response.
 *
 *  <ul>
 *      <li> epc
 *      <li> pc
 *      <li> crc
 *      <li> antenna
 *      <li> rssi
 *      <li> phase
 *      <li> channel
 *      <li> timestamp
 *      <li> tag response entries, see {@link TagEntry}
 *  </ul>
 *
 */
public class TagDataResponse extends ResponseMessage {

    public String epc;
    public String pc;
    public String crc;
    public String antenna;
    public String rssi;
    public String phase;
    public String channel;
    public String timestamp;
    public String readCount;
    public String memBank;
    /**
     * Stays null when no status column produced an entry, so it is never an empty array.
     */
    public TagEntry[] entries;


    /**
     * Parse response string.
     *
     * @param line  Response string.
     * @param index Response index.
     * @return Response object.
     */
    @SuppressWarnings("ConstantConditions")
    public static TagDataResponse parse (String line, ResponseIndex index) {

        TagDataIndex idx = (TagDataIndex) index;
        TagDataResponse res = new TagDataResponse();

        // The -1 limit matters below: an empty status column means success, and dropping trailing
        // empty columns would put a final status past the end and lose its entry.
        String[] sa = line.split(",", -1);

        if (-1 != idx.epcIdIndex && idx.epcIdIndex < sa.length) {
            String val = sa[idx.epcIdIndex];
            if (null != val) {
                res.epc = val;
            }
        }

        if (-1 != idx.pcIndex && idx.pcIndex < sa.length) {
            String val = sa[idx.pcIndex];
            if (null != val) {
                res.pc = val;
            }
        }

        if (-1 != idx.crc && idx.crc < sa.length) {
            String val = sa[idx.crc];
            if (null != val) {
                res.crc = val;
            }
        }

        if (-1 != idx.rssiIndex && idx.rssiIndex < sa.length) {
            String val = sa[idx.rssiIndex];
            if (null != val) {
                res.rssi = val;
            }
        }

        if (-1 != idx.phaseIndex && idx.phaseIndex < sa.length) {
            String val = sa[idx.phaseIndex];
            if (null != val) {
                res.phase = val;
            }
        }

        if (-1 != idx.antenna && idx.antenna < sa.length) {
            String val = sa[idx.antenna];
            if (null != val) {
                res.antenna = val;
            }
        }

        if (-1 != idx.firstSeenTimeIndex && idx.firstSeenTimeIndex < sa.length) {
            String val = sa[idx.firstSeenTimeIndex];
            if (null != val) {
                res.timestamp = val;
            }
        }

        if (-1 != idx.channelIndexIndex && idx.channelIndexIndex < sa.length) {
            String val = sa[idx.channelIndexIndex];
            if (null != val) {
                res.channel = val;
            }
        }

        if (-1 != idx.tagSeenCountIndex && idx.tagSeenCountIndex < sa.length) {
            String val = sa[idx.tagSeenCountIndex];
            if (null != val) {
                res.readCount = val;
            }
        }

        if (-1 != idx.memBank && idx.memBank < sa.length) {
            String val = sa[idx.memBank];
            if (null != val) {
                res.memBank = val;
            }
        }

        List<TagEntry> entries = new ArrayList<TagEntry>();

        // statusIndices and statusNames are read in parallel, so they must have equal lengths and
        // the same order.
        for (int i = 0; i < idx.statusIndices.length; i++) {
            if (idx.statusIndices[i] < sa.length) {

                TagEntry entry = new TagEntry();

                // A name such as "read:epc" splits into operation read and option epc; a name with
                // no colon sets only the operation.
                String[] names = idx.statusNames[i].split(":");
                if (names.length > 1) {
                    entry.operation = names[0];
                    entry.option = names[1];
                } else {
                    entry.operation = names[0];
                }

                String status = sa[idx.statusIndices[i]];
                // An empty status column means the operation succeeded, and the column right after
                // it holds the operation's result.
                if (status.length() == 0) {
                    entry.status = "ok";

                    // The value column is read only when the line reaches it.
                    if (entry.operation.equals("read")) {
                        if (sa.length > idx.statusIndices[i] + 1)
                            entry.data = sa[idx.statusIndices[i] + 1];

                    } else if (entry.operation.equals("blockErase") || entry.operation.equals("write")){
                        // For blockErase and write, the following column is parsed as a short with
                        // ParamUtil.parseDefault.
                        if (sa.length > idx.statusIndices[i] + 1)
                            entry.shortValue = (short) ParamUtil.parseDefault(sa[idx.statusIndices[i] + 1], "short");

                    } else if (entry.operation.equals("blockPermaLock")) {
                        // blockPermaLock keeps the following column as a string, and any other
                        // successful operation records only its status.
                        if (sa.length > idx.statusIndices[i] + 1)
                            entry.stringValue = (String) ParamUtil.parseDefault(sa[idx.statusIndices[i] + 1], "String");
                    }

                    entries.add(entry);

                } else {
                    // A non-empty status holds the error text. blockErase and write still take the
                    // following column as a short when the line has one.
                    if ((entry.operation.equals("blockErase") || entry.operation.equals("write"))
                            && sa.length > idx.statusIndices[i] + 1){
                        entry.shortValue = (short) ParamUtil.parseDefault(sa[idx.statusIndices[i] + 1], "short");
                    }
                    entry.status = status;
                    entries.add(entry);
                    // The walk stops at the first failure, so later status columns are not read.
                    // With statuses "", "err", "" only two entries are returned.
                    break;
                }
            } else {
                // A status column past the line's end also ends the walk, so shorter lines give
                // fewer entries.
                break;
            }
        }

        if (entries.size() > 0) {
            res.entries = entries.toArray(new TagEntry[entries.size()]);
        }

        return res;
    }

    @Override
    public ResponseType getKind() {
        return ResponseType.TAGDATA;
    }

}
