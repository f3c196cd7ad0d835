package com.zebra.command;

/**
 * locate response.
 *
 *  <ul>
 *      <li> "percent"
 *  </ul>
 *
 */
public class TagProximityResponse extends ResponseMessage {

    /**
     * percent is kept as the raw string from the line.
     */
    public String percent;


    /**
     * Parse response.
     *
     * @param line  Response string.
     * @param index Response index.
     * @return Response object.
     */
    static public TagProximityResponse parse (String line, ResponseIndex index) {

        TagProximityIndex idx = (TagProximityIndex) index;
        TagProximityResponse res = new TagProximityResponse();

        String[] sa = line.split(",", -1);

        if (-1 != idx.proximityPercentIndex && idx.proximityPercentIndex < sa.length) {
            String val = sa[idx.proximityPercentIndex];
            if (null != val) {
                res.percent = val;
            }
        }

        return res;
    }

    @Override
    public ResponseType getKind() {
        return ResponseType.TAGPROXIMITYPERCENT;
    }
}
