/*
 * Locates the serial-port label tokens in a comma-separated list-connections reply, storing each
 * one's zero-based position.
 */
package com.zebra.command;

import java.util.Arrays;
import java.util.List;

class ListConnectionsIndex extends ResponseIndex {

    public int rfidSerialPortIndex = -1;
    public int ssiScannerSerialPortIndex = -1;

    @Override
    public ResponseType getKind() {
        return ResponseType.LISTCONNECTIONSRESPONSE;
    }

    public static ListConnectionsIndex parse(String response) {
        ListConnectionsIndex result = new ListConnectionsIndex();
        String[] parts = response.split(",");

        List<String> rspList = Arrays.asList(parts);
        // For "RFIDSerialPort:,x,SSIScannerSerialPort:,y" the results are 0 and 2; a label absent
        // as a whole token leaves -1.
        if (response.contains("RFIDSerialPort:"))
            result.rfidSerialPortIndex = rspList.indexOf("RFIDSerialPort:");

        if (response.contains("SSIScannerSerialPort:"))
            result.ssiScannerSerialPortIndex = rspList.indexOf("SSIScannerSerialPort:");

        return result;
    }
}
