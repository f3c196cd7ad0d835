/*
 * Wraps a native serial-port library that is loaded when the class initialises: every public
 * method delegates to a native_ method and turns its boolean, int, array or null result into
 * return codes, exceptions or SerialCommResults objects. setConfig checks a SerialCommConfig in
 * Java before passing it to native code, while getConfig has native code fill a fresh one and
 * keeps the successful result in lastResults. native_set_params and native_get_params report -1
 * when no port is open, so openDefaultPort is expected to come before configuring.
 */
package com.symbol.commserial;

import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public class commserial {
    private byte[] readBuffer = null;
    /**
     * Null until the first successful getConfig; a failed getConfig leaves it unchanged.
     */
    public SerialCommResults lastResults = null;
    String baudString = "2000";
    String portString = "0";

    /**
     * Load the library.  If it's already loaded, this does nothing.
     */
    static {
        // A load failure is only logged, so the class still initialises and each native_ method
        // then throws UnsatisfiedLinkError when called.
        try {
            Log.d("commserial.java", "%%%% Trying to load commserial library %%%%");
            System.loadLibrary("commserial");
        } catch (UnsatisfiedLinkError ule) {
            Log.e("commserial.java", "@@@@ Load commserial library failed : " + ule);
        }
    }

    private native boolean native_open(String portName);
    private native boolean native_close();
    private native int native_write(byte[] bytes, int offset, int length);
    private native byte[] native_read(int bufsize);
    private native boolean native_isConnected();
    private native FileDescriptor native_get_fd();
    private native int native_set_params(SerialCommConfig config);
    private native int native_get_params(SerialCommConfig config);
    private native String native_getJniVer();
    private native boolean native_enableAutoSuspend();
    private native boolean native_disableAutoSuspend();
    private native boolean native_isDriverWakeUp();

    /**
     * Returns 1 if native_open succeeds and -1 for a null name or a native failure;
     * openDefaultPort treats anything but 1 as failure.
     */
    private int openPort(String portName) {
        int rtn = -1;
        String str = null;
        Log.i("commserial.java", "dex_open:portName=" + portName);

        if (portName == null) {
            str = "dex_open:portName == null";
        } else if (portName.length() < 0) {
            str = "dex_open:portName.length() < 0 ";
        }

        if (str != null) {
            Log.i("commserial.java", str);
            return rtn;
        }

        if (native_open(portName)) {
            rtn = 1;
            Log.i("commserial.java", "dex_open:pnative_open SUCCESS");
        } else {
            Log.i("commserial.java", "dex_open:pnative_open FAIL");
        }

        return rtn;
    }

    /**
     * Returns 0 when all checked fields pass, else the code of the first failing check in this
     * order: 1 baud not in the list, 2 dataBits not 0 or 1, 3 parity outside 0..4, 4 stopBits not
     * 0 or 2, 5 hwRtsControls outside 0..3, 7 dataBits 0 with parity 3 or 4. Example: baud 14400
     * with parity 9 gives 1.
     */
    private int checkConfig(SerialCommConfig config) {
        Log.d("commserial.java", "checkConfig : config.dataBits=" + config.dataBits);

        if (config.baudRates != 300L &&
                config.baudRates != 1200L &&
                config.baudRates != 2400L &&
                config.baudRates != 4800L &&
                config.baudRates != 9600L &&
                config.baudRates != 19200L &&
                config.baudRates != 38400L &&
                config.baudRates != 57600L &&
                config.baudRates != 115200L &&
                config.baudRates != 230400L &&
                config.baudRates != 460800L &&
                config.baudRates != 921600L) {
            return 1;
        }

        if (config.dataBits != 0 && config.dataBits != 1) {
            return 2;
        }

        if ((config.parity < 0
                || config.parity > 4)) {
            return 3;
        }

        if (config.stopBits != 0
                && config.stopBits != 2) {
            return 4;
        }

        if ((config.hwRtsControls < 0
                || config.hwRtsControls > 3)) {
            return 5;
        }

        // Checked after the single-field ranges, so dataBits 0 passes with parity 2 but not with
        // parity 3.
        if (config.dataBits == 0
                && (config.parity == 3
                || config.parity == 4)) {
            return 7;
        }

        return 0;
    }

    /**
     * Code 7 and unknown codes give an empty name, so setConfig words code 7 on its own.
     */
    private String paramName(int errorCode) {
        String paramName = "";

        switch (errorCode) {
            case 1: paramName = "BaudRates";
                break;

            case 2: paramName = "DataBits";
                break;

            case 3: paramName = "Parity";
                break;

            case 4: paramName = "StopBits";
                break;

            case 5: paramName = "RTSControls";
                break;

            case 6: paramName = "DTRControls";
                break;

            default:
                break;
        }

        return paramName;
    }

    public int openDefaultPort() throws IOException {
        String port_name = "/dev/ttyHS0";
        int status = openPort(port_name);

        if (status != 1) {
            Log.e("commserial.java", "Error : open " + port_name + " fail");
            return -1;
        }

        return 1;
    }

    /**
     * The limit applies to the whole array, not to length: a 5000-byte array returns -2 even for
     * length 10. A negative native count becomes an IOException.
     */
    public int sendData(byte[] bytes, int offset, int length) throws IOException {
        int sentBytes = bytes.length;

        if (offset > 4096 || sentBytes > 4096) {
            return -2;
        } else {
            sentBytes = native_write(bytes, offset, length);

            if (sentBytes < 0) {
                Log.e("commserial.java", "sendData: native_write : Got IOException");
                throw new IOException("sendData IOEXCEPTION error happen");
            }
        }

        return sentBytes;
    }

    /**
     * Validation failure returns code -6, a native -1 returns -4, and any other native result
     * counts as success with code 0; valid stays false and no config is attached.
     */
    public SerialCommResults setConfig(SerialCommConfig config) {
        int ret = checkConfig(config);
        String msg;
        Log.d("commserial.java", "setConfig : ret=" + ret);
        Log.d("commserial.java", "setConfig : config.dataBits=" + config.dataBits);

        if (ret != 0) {
            if (ret == 7) {
                msg = "Unsupported Combinations of Databits and Parity";

            } else {
                msg = paramName(ret) + " is not in the desired range";
            }

            return new SerialCommResults(msg, -6);
        }

        ret = native_set_params(config);

        if (ret == -1) {
            msg = "Serial port is not opened";
            return new SerialCommResults(msg, -4);
        }

        // Success
        return new SerialCommResults();

    }

    /**
     * A null from native_read is logged and returned as null, not thrown, so callers must test for
     * it.
     */
    public byte[] getData(int length) throws IOException {
        byte[] rbyte = native_read(length);

        if (rbyte != null) {
            Log.i("commserial.java", "get RX data size = " + rbyte.length);
        } else {
            Log.e("commserial.java", "===== getData IOEXCEPTION error=====");
            return null;
        }

        return (rbyte);
    }

    public FileDescriptor getFileDescriptor() {
        FileDescriptor mFd = native_get_fd();
        Log.i("commserial.java", "FileDescriptor is valid : " + mFd.valid());
        Log.i("commserial.java", "FileDescriptor string= " +  mFd.toString());
        return mFd;
    }

    /**
     * A false from native_close becomes an IOException before System.gc() runs; success returns 1.
     */
    public int closePort() throws IOException {
        Log.i("commserial.java", "Closing DEX Port!");

        if (!native_close()) {
            throw new IOException("close /dev/ttyHS0 got IOEXCEPTION error");
        }

        System.gc();
        return 1;
    }

    /**
     * On -1 returns code -4 without touching lastResults; otherwise lastResults is replaced and
     * returned, with valid true and the filled config.
     */
    public SerialCommResults getConfig() {
        SerialCommConfig config = new SerialCommConfig();
        String msg;

        int ret = native_get_params(config);

        if (ret == -1) {
            msg = "Serial port is not opened";
            return new SerialCommResults(msg, -4);
        }

        lastResults = new SerialCommResults();
        lastResults.config = config;
        lastResults.valid = true;
        return lastResults;
    }



    public String getVersion() {
        return "1.7";
    }

    public String getJniVersion() {
        return (native_getJniVer());
    }

    public boolean isDriverWakeUp() {
        return (native_isDriverWakeUp());
    }

    public boolean isConnected() {
        boolean connected = native_isConnected();
        Log.d("commserial.java", "isConnected=" + connected);
        return (connected);
    }

    public boolean enableAutoSuspend() {
        return native_enableAutoSuspend();
    }

    public boolean disableAutoSuspend() {
        return native_disableAutoSuspend();
    }
}
