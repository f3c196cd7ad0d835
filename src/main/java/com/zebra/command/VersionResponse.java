package com.zebra.command;

/**
 * GetVersion response.
 *
 *  <ul>
 *      <li> "firmware"
 *      <li> "hardware"
 *  </ul>
 *
 */
public class VersionResponse extends ResponseMessage {

    public String firmware;
    public String hardware;


    /**
     * Parse response string.
     *
     * @param line  Response string.
     * @param index Response index.
     * @return Response object.
     */
    public static VersionResponse parse (String line, ResponseIndex index) {

        // The index must be a VersionIndex, or the cast throws.
        VersionIndex idx = (VersionIndex) index;
        VersionResponse res = new VersionResponse();

        // Trailing empty columns are kept so positions stay aligned.
        String[] sa = line.split(",", -1);

        // Missing columns leave firmware or hardware null.
        if (-1 != idx.deviceIndex && idx.deviceIndex <  sa.length) {
            String val = sa[idx.deviceIndex];
            if (null != val) {
                res.firmware = val;
            }
        }

        if (-1 != idx.versionIndex && idx.versionIndex <  sa.length) {
            String val = sa[idx.versionIndex];
            if (null != val) {
                res.hardware = val;
            }
        }

        return res;
    }

    @Override
    public ResponseType getKind() {
        return ResponseType.VERSIONINFO;
    }
}
