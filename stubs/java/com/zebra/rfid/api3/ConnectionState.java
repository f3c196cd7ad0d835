package com.zebra.rfid.api3;

/**
 * Stand-in for the reader SDK's connection states (also reached under the obfuscated name "a").
 * Every int form is the ordinal: READER_DETACHED is 0 and SERVICE_UNBOUND is 2, as the app's
 * defaults expect.
 */
public enum ConnectionState {
    READER_DETACHED,
    READER_ATTACHED,
    SERVICE_UNBOUND,
    SERVICE_BOUND,
    READER_ATTACHED_NOT_CONNECTED;

    public int getValue() {
        return ordinal();
    }

    public int getCode() {
        return ordinal();
    }

    public int a() {
        return ordinal();
    }
}
