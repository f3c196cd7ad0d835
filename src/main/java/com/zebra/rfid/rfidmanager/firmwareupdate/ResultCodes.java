package com.zebra.rfid.rfidmanager.firmwareupdate;

/**
 * Outcome of one frame exchange with the reader during a firmware transfer.
 */
public class ResultCodes {

    /**
     * An exchange either succeeds or fails; no finer reason is carried.
     */
    public enum ResultCode {
        DCSSDK_RESULT_SUCCESS,
        DCSSDK_RESULT_FAILURE
    }
}
