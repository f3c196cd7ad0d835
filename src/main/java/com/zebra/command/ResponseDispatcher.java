/*
 * Picks the column-map parser for a reply by the name of the command that produced it, then builds
 * that map from param. The returned index is what the matching response class's parse casts to,
 * for example AttributeInfoIndex for AttributeInfoResponse. Many tag operations share one index
 * type, so their replies parse the same way.
 */
package com.zebra.command;

class ResponseDispatcher {
    public static ResponseIndex selectIndex(String command, String param) {
        ResponseIndex index;
        // Only surrounding whitespace is trimmed, and case is not folded, so " getregion " matches
        // but "GetRegion" gives null.
        switch (command.trim()) {
            case "getattrinfo":
                index = AttributeInfoIndex.parse(param);
                break;

            case "getcapabilities":
                index = CapabilitiesIndex.parse(param);
                break;

            // All fourteen names below share TagDataIndex, whose lines TagDataResponse.parse
            // reads.
            case "inventory":
            case "blockerase":
            case "blockpermalock":
            case "authenticate":
            case "execaccesssequence":
            case "simulateinventory":
            case "readbuffer":
            case "write":
            case "kill":
            case "lock":
            case "crypto":
            case "gettags":
            case "read":
            case "untraceable":
                index = TagDataIndex.parse(param);
                break;

            case "locatetag":
                index = TagProximityIndex.parse(param);
                break;

            case "getversion":
                index = VersionIndex.parse(param);
                break;

            case "getsupportedlinkprofiles":
                index = SupportedLinkProfilesIndex.parse(param);
                break;

            case "getregion":
                index = RegulatoryIndex.parse(param);
                break;

            case "getallsupportedregions":
                index = SupportedRegionsIndex.parse(param);
                break;

            case "admlistconnections":
                index = ListConnectionsIndex.parse(param);
                break;

            // Unknown commands give null, including names such as setattr that CommandFactory
            // accepts.
            default:
                index = null;
        }

        return index;
    }
}
