// Stand-in for the reader SDK's data callback (com.zebra.rfid.api3): the members RFIDService calls.
package com.zebra.rfid.api3;

interface IRFIDDeviceDataCallBack {
    void onDataReceived(String data);
    // status callback: a ConnectionState value and the reader's name
    void a(int state, String readerName);
}
