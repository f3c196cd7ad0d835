/*
 * Picks a response parser by the kind a ResponseIndex reports and passes it the raw response text
 * together with that index.
 */
package com.zebra.command;

class ResponseParser {
    /**
     * Nine kinds have a case, each calling the matching response class's static parse with both
     * arguments. There is no default branch, so any other kind falls through the switch.
     */
    public static ResponseMessage parse(String responseStr, ResponseIndex responseIndex) {
        ResponseMessage response = null;

        // Throws NullPointerException if responseIndex.getKind() returns null.
        switch (responseIndex.getKind()) {
            case TAGDATA:
                response = TagDataResponse.parse(responseStr, responseIndex);
                break;
            case SUPPORTEDREGIONS:
                response = SupportedRegionsResponse.parse(responseStr, responseIndex);
                break;
            case REGULATORYCONFIG:
                response = RegulatoryConfigResponse.parse(responseStr, responseIndex);
                break;
            case SUPPORTEDLINKPROFILES:
                response = SupportedLinkProfilesResponse.parse(responseStr, responseIndex);
                break;
            case VERSIONINFO:
                response = VersionResponse.parse(responseStr, responseIndex);
                break;
            case TAGPROXIMITYPERCENT:
                response = TagProximityResponse.parse(responseStr, responseIndex);
                break;
            case CAPABILITIES:
                response = CapabilitiesResponse.parse(responseStr, responseIndex);
                break;
            case ATTRIBUTEINFO:
                response = AttributeInfoResponse.parse(responseStr, responseIndex);
                break;
            case LISTCONNECTIONSRESPONSE:
                response = ListConnectionsResponse.parse(responseStr, responseIndex);
                break;
        }

        // Null when no case matched, so callers must handle a null result.
        return response;
    }
}
