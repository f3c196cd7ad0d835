/*
 * Parses one comma-separated region reply line into a region code, a supported-channels text and a
 * hopping-configurable flag. Each column is read at the position given by a RegulatoryIndex, which
 * ResponseDispatcher builds for getregion.
 */
package com.zebra.command;

public class RegulatoryConfigResponse extends ResponseMessage {

    public String region;
    public String supportedChannels;
    public boolean hoppingConfigurable;


    /**
     * Parse response string.
     *
     * @param s     Response string.
     * @param index Response index.
     * @return Response object.
     */
    public static RegulatoryConfigResponse parse (String s, ResponseIndex index) {

        RegulatoryIndex idx = (RegulatoryIndex) index;
        RegulatoryConfigResponse response = new RegulatoryConfigResponse();

        // The -1 limit keeps trailing empty columns, so a blank last column gives an empty string
        // instead of leaving the field null.
        String[] sa = s.split(",", -1);

        if (-1 != idx.regionCodeIndex && idx.regionCodeIndex < sa.length) {
            String val = sa[idx.regionCodeIndex];
            if (null != val) {
                response.region = val;
            }
        }

        // If the column is missing, hoppingConfigurable stays false.
        if (-1 != idx.hoppingConfigurableIndex && idx.hoppingConfigurableIndex < sa.length) {
            String val = sa[idx.hoppingConfigurableIndex];
            if (null != val) {
                // The cast unboxes the result of parseValue with type "boolean", so ParamUtil
                // decides which texts count as true.
                response.hoppingConfigurable = (boolean) ParamUtil.parseValue(val, "boolean", "");
            }
        }

        if (-1 != idx.supportedChannelsIndex && idx.supportedChannelsIndex < sa.length) {
            String val = sa[idx.supportedChannelsIndex];
            if (null != val) {
                // supportedChannels is kept as the raw column text with no further parsing.
                response.supportedChannels = val;
            }
        }

        return response;
    }

    @Override
    public ResponseType getKind() {
        return ResponseType.REGULATORYCONFIG;
    }
}
