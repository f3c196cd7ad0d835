package com.zebra.command;

/**
 * GetVersion response.
 *
 *  <ul>
 *      <li> "device"
 *      <li> "version"
 *  </ul>
 *
 */
public class VersionResponse extends ResponseMessage {

    public String device;
    public String version;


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

        // Missing columns leave device or version null.
        if (-1 != idx.deviceIndex && idx.deviceIndex <  sa.length) {
            String val = sa[idx.deviceIndex];
            if (null != val) {
                res.device = val;
            }
        }

        if (-1 != idx.versionIndex && idx.versionIndex <  sa.length) {
            String val = sa[idx.versionIndex];
            if (null != val) {
                res.version = val;
            }
        }

        return res;
    }

    @Override
    public ResponseType getKind() {
        return ResponseType.VERSIONINFO;
    }
}
