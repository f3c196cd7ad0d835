// Stand-in for the reader SDK's service interface (com.zebra.rfid.api3): the members RFIDService implements.
package com.zebra.rfid.api3;

import com.zebra.rfid.api3.IRFIDDeviceDataCallBack;

interface IRFIDDeviceInterface {
    String getAvailableReaders();
    void registerProcessDeath(IBinder binder);
    void addDataListener(IRFIDDeviceDataCallBack callback);
    void glowLed(boolean on);
    void triggerLed();
    void disconnect();
    void unbind();
    boolean connect(String readerName);
    void write(String data);
}
