/*
 * Parses one comma-separated line for a supported region into its code and name. Column positions
 * come from a SupportedRegionsIndex, which ResponseDispatcher builds for getallsupportedregions,
 * and absent columns leave the fields null.
 */
package com.zebra.command;

/**
 * GetAllSupportedRegions response.
 *
 *  <ul>
 *      <li> "region"
 *      <li> "regionName"
 *  </ul>
 *
 */
public class SupportedRegionsResponse extends ResponseMessage {

    public String region;
    public String regionName;


    /**
     * Parse response string.
     *
     * @param line  Response string.
     * @param index Response index.
     * @return Response object.
     */
    public static SupportedRegionsResponse parse (String line, ResponseIndex index) {

        SupportedRegionsIndex idx = (SupportedRegionsIndex) index;
        SupportedRegionsResponse res = new SupportedRegionsResponse();

        // The -1 limit keeps trailing empty columns, so a line ending in a comma gives an empty
        // regionName rather than null.
        String[] sa = line.split(",", -1);

        if (-1 != idx.regionCodeIndex && idx.regionCodeIndex <  sa.length) {
            String val = sa[idx.regionCodeIndex];
            if (null != val) {
                res.region = val;
            }
        }

        if (-1 != idx.nameIndex && idx.nameIndex <  sa.length) {
            String val = sa[idx.nameIndex];
            if (null != val) {
                res.regionName = val;
            }
        }

        return res;
    }

    @Override
    public ResponseType getKind() {
        return ResponseType.SUPPORTEDREGIONS;
    }
}
