package com.symbol.commserial;

/**
 * Methods of serial port related operations can return a SerialCommResults object.
 * There will be two data fields :
 * SerialCommConfig, which is current port config when getConfig() is called.
 * message, which contains error message of last operation.
 *
 */
public class SerialCommResults {
    /**
     * A default-built result carries code 0 and an empty message, which setConfig returns to mean
     * success.
     */
    public SerialCommResults() {
        message = "";
        code = 0;
        config = null;
        valid = false;
    }

    /**
     * Error results leave config null and valid false; only getConfig attaches a config.
     */
    public SerialCommResults(String message, int code) {
        this.message = message;
        this.code = code;
        config = null;
        valid = false;
    }
    public String message;
    public int code;
    public SerialCommConfig config;
    public boolean valid;

}
