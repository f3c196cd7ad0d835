/*
 * Implements ReaderLink over a commserial port. open() opens the default port, turns off
 * auto-suspend, applies a fixed config and wraps the port's file descriptor in input and output
 * streams. It then starts a ReadThread that puts each received line, or hex text while an update
 * is requested, onto the caller's queue. Writes go straight to the output stream and return false
 * until open has succeeded. close() stops the thread, closes the streams, restores auto-suspend
 * and closes the port. wakeUp() sends carriage returns until the driver reports it is awake.
 */
package com.zebra.rfid.rfidmanager.serial;

import android.os.Debug;
import android.util.Log;

import com.symbol.commserial.SerialCommConfig;
import com.symbol.commserial.SerialCommResults;
import com.symbol.commserial.commserial;
import com.zebra.command.ParamUtil;
import com.zebra.rfid.rfidmanager.appstate.RfidApplication;
import com.zebra.rfid.rfidmanager.link.ReaderLink;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;

public class SerialConnection implements ReaderLink{
    private InputStream inputStream;
    private OutputStream outputStream;
    private InputStreamReader streamReader;
    private BufferedReader reader;
    /**
     * Assigned by open() only when the port opens, and read by the reader threads, which block on
     * put when the queue is full.
     */
    private BlockingQueue<String> dataQueue;
    commserial serialComm = null;
    private String logTag = "COM_CONTROLLER";
    private ReadDataThread readDataThread = null;
    private ReadThread readThread = null;
    private FileDescriptor fileDescriptor = null;

    public  SerialConnection() {
        if (serialComm == null)
            serialComm = new commserial();
    }

    /**
     * Reads the current port config, overwrites baud rate, data bits, parity and stop bits, and
     * writes it back; a port whose config cannot be read is left as it is. A -6 result from the
     * write is only logged; the method returns either way.
     */
    private void configureSerialPort() {
        SerialCommResults serialRes;

        serialRes = serialComm.getConfig();

        Log.d(logTag, serialRes.message);
        Log.d(logTag, "getConfig Error code " + serialRes.code);
        if (serialRes.config == null)
            return;

        Log.d(logTag, "current : baudRate " + serialRes.config.baudRates);
        Log.d(logTag, "current : dataBits " + serialRes.config.dataBits);
        Log.d(logTag, "current : parity " + serialRes.config.parity);
        Log.d(logTag, "current : stopBits " +
                serialRes.config.stopBits);

        serialRes.config.baudRates = 921600;
        serialRes.config.dataBits = 1;
        serialRes.config.parity = 0;
        serialRes.config.stopBits = 0;

        Log.d(logTag,"serialRes.config.baudRates="+serialRes.config.baudRates);
        Log.d(logTag,"serialRes.config.dataBits="+serialRes.config.dataBits);
        Log.d(logTag,"serialRes.config.parity="+serialRes.config.parity);
        Log.d(logTag,"serialRes.config.stopBits="+serialRes.config.stopBits);

        SerialCommResults serialRes2;
        serialRes2 = serialComm.setConfig(serialRes.config);
        Log.d(logTag, serialRes2.message);
        Log.d(logTag, "setConfig Error code " + serialRes2.code);

        if (serialRes2.code == -6) {
            Log.d(logTag, serialRes2.message);
            return;
        }

    }

    /**
     * Returns the driver's wake state, or false when there is no commserial object; it logs only
     * while a debugger is attached or debug logging is on.
     */
    private boolean getPmState() {
        if (serialComm != null) {
            boolean res;
            res = serialComm.isDriverWakeUp();

            if(Debug.isDebuggerConnected() || RfidApplication.debugLoggerEnabled) {
                Log.d(logTag, "getPMStateButton : res=" + res);
            }
            return res;
        }
        return false;
    }

    /**
     * Sends a single carriage return (0x0D) and returns true whenever sendData did not throw,
     * whatever byte count it reports. wakeUp relies on that result to decide whether to retry.
     */
    private boolean wakeDriver() {
        if (serialComm != null) {
            byte[] bt_cmd = new byte[1];
            bt_cmd[0] = 0x0D;

            int lenres;

            try {
                lenres = serialComm.sendData(bt_cmd, bt_cmd.length, 10000);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (Debug.isDebuggerConnected() || RfidApplication.debugLoggerEnabled) {
                Log.d(logTag, "setDriverWakeUp : lenres= "+ lenres);
            }
            return true;
        }
        return false;
    }

    /**
     * The streams are closed only when a ReadThread exists, which happens only after a successful
     * open. The thread is interrupted before its streams are cleared so that it stops instead of
     * reading again. An IOException from closing a stream skips the remaining steps, including
     * enableAutoSuspend and closePort.
     */
    @Override
    public synchronized void close() {
        if (serialComm != null) {
            Log.d(logTag, "closeButton::onClick");

            try {
                if (readThread != null) {
                    readThread.interrupt();
                    readThread = null;

                    inputStream.close();
                    inputStream = null;
                    outputStream.close();
                    outputStream = null;
                    reader.close();
                    reader = null;
                }
                serialComm.enableAutoSuspend();
                serialComm.closePort();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the rest of the current config and changes only speed and flow control: xoFlow true
     * sets hwOutXCtsFlow true and hwRtsControls 1, and false sets them to false and 0. If the
     * config cannot be read, nothing is written.
     */
    @Override
    public void setBaudRate(int baudRate, boolean xoFlow) {
        // First get Serial port config
        SerialCommResults serialRes;
        serialRes = serialComm.getConfig();

        if(serialRes.config != null){
            serialRes.config.baudRates = baudRate;
            serialRes.config.hwOutXCtsFlow = (xoFlow == true);
            serialRes.config.hwRtsControls = xoFlow ? 1 : 0;

            SerialCommResults serialRes2;
            serialRes2 = serialComm.setConfig(serialRes.config);

            Log.d(logTag, serialRes2.message);
        }
    }

    @Override
    public synchronized void open(final BlockingQueue<String> dataQueue) {
        String res;
        int tmp = 0;
        if (serialComm != null) {
            try {
                tmp = serialComm.openDefaultPort();
                serialComm.disableAutoSuspend();
                switch (tmp) {
                    case 1:
                        SerialCommResults serialRes;
                        // The port first gets a default config, which configureSerialPort then
                        // replaces with its fixed speed and framing values.
                        serialRes = serialComm.setConfig(new SerialCommConfig());
                        if(serialRes.code != 1) {
                            Log.d(logTag, serialRes.message);
                            Log.d(logTag, "Error code " + serialRes.code);
                        }

                        Log.d(logTag, serialComm.getVersion() + " jni " + serialComm.getJniVersion());

                        this.dataQueue = dataQueue;
                        configureSerialPort();
                        // Both streams share this single descriptor, so closing either one affects
                        // the same port.
                        fileDescriptor = serialComm.getFileDescriptor();
                        outputStream = new FileOutputStream(fileDescriptor);
                        inputStream = new FileInputStream(fileDescriptor);
                        // One char per byte, so update mode turns the chars back into the bytes read.
                        streamReader = new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1);
                        reader = new BufferedReader(streamReader);

                        readThread = new ReadThread();
                        readThread.start();

                        break;
                    case -1:
                        Log.d(logTag ,"COM PORT open device Fail \r\n");
                        break;
                    case -3:
                        Log.d(logTag ,"COM PORT object not ready. \r\n");
                        break;
                    default:
                        break;
                }
            } catch (IOException e) {
                Log.d(logTag ," COM PORT.open() : IOException \r\n");
                e.printStackTrace();
            }
            res = " tmp="+tmp;
        } else {
            res = "COM PORT Object create Fail! \r\n";
        }
        Log.d(logTag ,res);
    }

    @Override
    public synchronized boolean writeString(String msg) throws IOException {

        if (outputStream != null) {
            // getBytes() uses the platform default charset, so non-ASCII text depends on the
            // device setting.
            byte[] buffer = msg.getBytes();
            outputStream.write(buffer);
            return true;
        }
        return false;
    }

    @Override
    public boolean writeBytes(byte[] b) throws IOException {
        if (outputStream != null) {
            outputStream.write(b);
            return true;
        }
        return false;
    }

    // 리스너 쓰레드
    public class ReadThread extends Thread {
        /**
         * Each pass reads once and either queues the data or stops. The loop ends on interrupt, on
         * missing streams, or on one of the IOException messages listed below.
         */
        @Override
        public void run() {

            super.run();
            while (!isInterrupted()) {
                try {
                    // If close() has already cleared the streams, the thread stops on its next
                    // pass instead of throwing on null; the reader is read once, as close() may
                    // clear it meanwhile.
                    BufferedReader reader = SerialConnection.this.reader;
                    if (inputStream == null || reader == null) {
                        interrupt();
                    } else if (RfidApplication.updateRequested) {
                        char[] buffer = new char[256];
                        int received = reader.read(buffer);

                        // A negative count means the end of the stream, and zero means nothing was
                        // read; neither queues anything.
                        if (received > 0) {
                            StringBuilder receivedAsString = new StringBuilder();
                            byte[] receivedAsBytes = new byte[received];
                            for (int i = 0; i < received; i++) {
                                receivedAsString.append("0x" + Integer.toHexString(buffer[i]) + " ");
                                receivedAsBytes[i] = (byte) buffer[i];
                            }
                            dataQueue.put(ParamUtil.convertBytes(receivedAsBytes, "byteArrayTwoNibble", "HEX").toString());
                        }
                    }else {
                        if (reader != null) {
                            // readLine blocks until a line ends, and its result has no terminator.
                            // A null return at the end of the stream is skipped, so the loop reads
                            // again.
                            String strbuf = reader.readLine();
                            if (strbuf != null)
                                dataQueue.put(strbuf);
                        }
                    }
                 } catch (IOException e) {
                        e.printStackTrace();
                        // Only these error texts end the thread; any other IOException is printed
                        // and the read is retried on the next pass.
                        if (e.getMessage().contains("EBADF") || e.getMessage().contains("EINVAL") ||
                                e.getMessage().contains("EOF") || e.getMessage().contains("zero bytes")) {
                            interrupt();
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
            }
            Log.d(logTag, "ReadThread exit");
        }
    }

    @Override
    public boolean isReaderConnected() {
        boolean res = serialComm.isConnected();
        if(Debug.isDebuggerConnected() || RfidApplication.debugLoggerEnabled) {
            Log.d(logTag, "isReaderConnected " + res);
        }
        return res;
    }

    /**
     * Builds lines from raw chunks returned by getData and keeps an unfinished tail in
     * bytesNotParse for the next chunk. owner must be set before start. For example, the chunk
     * "AB\r\nC" queues "AB" and holds "C". The next chunk "D\n" makes "CD\n", which queues "CD"
     * followed by an empty string.
     */
    private class ReadDataThread extends Thread {
        volatile boolean stopped;

        byte [] receivedBytes;
        byte[] bytesNotParse;
        SerialConnection owner;

        @Override
        public void run() {
            String [] ret_strings;
            Log.e(owner.logTag, "ReadDataThread Thread:run");
            // stopped is volatile so a change made from another thread is seen on the next pass.
            while (!stopped){
                try {
                    receivedBytes = null;
                    // A null result is skipped, and an IOException is swallowed, so either case
                    // simply retries the read.
                    receivedBytes = owner.serialComm.getData(10000);
                    if(receivedBytes != null) {
                        Log.d(owner.logTag, "SerialPort.getData: " + new String(receivedBytes));
                        String e_string = "";
                        if( bytesNotParse != null ){
                            e_string = new String(bytesNotParse);
                        }
                        e_string += new String(receivedBytes, 0, receivedBytes.length);

                        // Only doubled bare newlines are collapsed; "\r\n\r\n" still splits into
                        // an empty entry.
                        String tmpbufs = e_string.replace("\n\n","\n");
                        ret_strings = tmpbufs.split("\\r?\\n");
                        // Every piece except the last is a complete line. The last piece is
                        // complete only when the joined text ends with a newline.
                        for(int i=0;i<ret_strings.length-1;i++){
                            owner.dataQueue.put(ret_strings[i]);
                        }
                        if (e_string.endsWith("\n")) {
                            owner.dataQueue.put(ret_strings[ret_strings.length-1]);
                            owner.dataQueue.put("");
                            bytesNotParse = null;
                        } else {
                            bytesNotParse = ret_strings[ret_strings.length-1].getBytes();
                        }
                    }
                } catch (IOException e) {

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Runs once after the loop ends; if the sleep is interrupted, the interrupt flag is
            // set again for the caller.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void wakeUp(){
        if (getPmState() == false) {
            boolean woke;
            int tries = 0;
            do {
                woke = wakeDriver();
            } while (getPmState() == false && woke && ++tries < 10);
        }
        wakeDriver();
    }
}
