package com.zebra.command;

/**
 * GET ListConnections response.
 *
 *  <ul>
 *    <li> "rfidSerialPort"
 *    <li> "ssiScannerSerialPort"
 *  </ul>
 *
 */
public class ListConnectionsResponse  extends ResponseMessage {

    public int rfidSerialPort;
    public int ssiScannerSerialPort;


    /**
     * Parse response string.
     *
     * @param s     Response string.
     * @param index Response index.
     * @return Response object.
     */
    public static ListConnectionsResponse parse (String s, ResponseIndex index) {

        // The index must be a ListConnectionsIndex, or the cast throws.
        ListConnectionsIndex idx = (ListConnectionsIndex) index;
        ListConnectionsResponse response = new ListConnectionsResponse();

        // A limit of -1 keeps trailing empty columns, so positions stay aligned.
        String[] sa = s.split(",", -1);

        // A missing column leaves the value at 0, which cannot be told apart from a reported zero.
        if (-1 != idx.rfidSerialPortIndex && idx.rfidSerialPortIndex < sa.length) {
            String val = sa[idx.rfidSerialPortIndex];
            if (null != val) {
                response.rfidSerialPort = (int) ParamUtil.parseValue(val, "int", "");
            }
        }

        if (-1 != idx.ssiScannerSerialPortIndex && idx.ssiScannerSerialPortIndex < sa.length) {
            String val = sa[idx.ssiScannerSerialPortIndex];
            if (null != val) {
                response.ssiScannerSerialPort = (int) ParamUtil.parseValue(val, "int", "");
            }
        }

        return response;
    }

    @Override
    public ResponseType getKind() {
        return ResponseType.LISTCONNECTIONSRESPONSE;
    }
}
