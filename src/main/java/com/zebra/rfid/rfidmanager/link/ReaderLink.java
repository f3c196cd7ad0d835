/*
 * Declares what a reader connection offers: opening with a queue for incoming text, writing
 * strings or bytes, waking, connection checks, baud-rate changes and closing.
 */
package com.zebra.rfid.rfidmanager.link;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;

public interface ReaderLink {
    boolean writeString(String msg) throws IOException;
    boolean writeBytes(byte[] b) throws IOException;
    void close();
    void wakeUp();
    void open(final BlockingQueue<String> dataQueue);
    boolean isReaderConnected();
    void setBaudRate(int baudRate, boolean xoFlow);
}
