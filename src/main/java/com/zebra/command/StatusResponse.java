package com.zebra.command;

/**
 * status response.
 *
 *  <ul>
 *      <li> "command"
 *      <li> "message"
 *  </ul>
 *
 *
 */
public class StatusResponse extends ResponseMessage {

    public String command;
    public String message;


    /**
     * Parse response string.
     *
     * @param response Response string.
     * @return Response object.
     */
    public static StatusResponse parse (String response) {

        // A malformed input returns a response whose command and message are both null, never an
        // exception.
        StatusResponse res = new StatusResponse();

        if (null != response && response.contains(",")) {
            // Expects "key:value,key:value"; only the part after the first colon of each of the
            // first two fields is kept, so "Command:reset,Status:OK" gives command "reset" and
            // message "OK".
            String[] ss = response.split(",");
            if (ss.length > 1 && ss[0].contains(":") && ss[1].contains(":")) {
                String[] command = ss[0].split(":");
                String[] message = ss[1].split(":");

                if (command.length > 1 && message.length > 1) {
                    res.command = ss[0].split(":")[1];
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
