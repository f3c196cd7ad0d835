package com.zebra.command;

/**
 * GET Capabilities response.
 *
 *  <ul>
 *    <li> MAKER
 *    <li> MODEL
 *  </ul>
 *
 */
public class CapabilitiesResponse extends ResponseMessage {

    public String maker;
    public String model;


    /**
     * Parse response string.
     *
     * @param s     Response string.
     * @param index Response index.
     * @return Response object.
     */
    public static CapabilitiesResponse parse (String s, ResponseIndex index) {

        // The index must be a CapabilitiesIndex, or the cast throws.
        CapabilitiesIndex idx = (CapabilitiesIndex) index;
        CapabilitiesResponse response = new CapabilitiesResponse();

        // Trailing empty fields are kept so that index positions still match the columns.
        String[] sa = s.split(",", -1);

        // Absent or out-of-range columns leave maker and model null.
        if (-1 != idx.nameIndex && idx.nameIndex < sa.length) {
            String val = sa[idx.nameIndex];
            if (null != val) {
                response.maker = val;
            }
        }

        if (-1 != idx.valueIndex && idx.valueIndex < sa.length) {
            String val = sa[idx.valueIndex];
            if (null != val) {
                response.model = val;
            }
        }

        return response;
    }

    @Override
    public ResponseType getKind() {
        return ResponseType.CAPABILITIES;
    }
}
