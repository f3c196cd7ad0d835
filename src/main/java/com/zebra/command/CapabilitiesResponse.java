package com.zebra.command;

/**
 * GET Capabilities response.
 *
 *  <ul>
 *    <li> name
 *    <li> value
 *  </ul>
 *
 */
public class CapabilitiesResponse extends ResponseMessage {

    public String name;
    public String value;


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

        // Absent or out-of-range columns leave name and value null.
        if (-1 != idx.nameIndex && idx.nameIndex < sa.length) {
            String val = sa[idx.nameIndex];
            if (null != val) {
                response.name = val;
            }
        }

        if (-1 != idx.valueIndex && idx.valueIndex < sa.length) {
            String val = sa[idx.valueIndex];
            if (null != val) {
                response.value = val;
            }
        }

        return response;
    }

    @Override
    public ResponseType getKind() {
        return ResponseType.CAPABILITIES;
    }
}
