package com.zebra.command;

/**
 * status response.
 *
 *  <ul>
 *      <li> "code"
 *      <li> "message"
 *  </ul>
 *
 *
 */
public class StatusResponse extends ResponseMessage {

    public String code;
    public String message;


    /**
     * Parse response string.
     *
     * @param response Response string.
     * @return Response object.
     */
    public static StatusResponse parse (String response) {

        // A malformed input returns a response whose code and message are both null, never an
        // exception.
        StatusResponse res = new StatusResponse();

        if (null != response && response.contains(",")) {
            // Expects "key:value,key:value"; only the part after the first colon of each of the
            // first two fields is kept, so "code:5,message:ok" gives code "5" and message "ok".
            String[] ss = response.split(",");
            if (ss.length > 1 && ss[0].contains(":") && ss[1].contains(":")) {
                String[] code = ss[0].split(":");
                String[] message = ss[1].split(":");

                if (code.length > 1 && message.length > 1) {
                    res.code = ss[0].split(":")[1];
                    res.message = ss[1].split(":")[1];
                }
            }
        }

        return res;
    }

    @Override
    public ResponseType getKind() {
        return ResponseType.STATUS;
    }
}
