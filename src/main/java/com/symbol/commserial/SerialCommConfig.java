package com.symbol.commserial;

/**
 * Configurations of serial port.
 *
 */
public class SerialCommConfig {
    /**
     * These four constants are private and never read in this class; the public sw* fields below
     * start at zero and are not set from them.
     */
    private static final int SW_X_ON_CHAR = 0x11;
    private static final int SW_X_OFF_CHAR = 0x13;
    private static final int SW_X_ON_LIMIT = 20;
    private static final int SW_X_OFF_LIMIT = 80;

    /**
     * BaudRate setting.
     */
    public long baudRates = 921600L;

    /**
     * Databits setting.
     */
    public int dataBits = 1;

    /**
     * Parity setting.
     */
    public int parity = 0;

    /**
     * Stop bits setting.
     */
    public int stopBits = 0;

    /**
     * Hardware RTS Controls.
     */
    public int hwRtsControls = 1;

    /**
     * Hardware DTR Controls.
     */
    private int hwDtrControls = 0;

    /**
     * Hardware outbound CTS flow control.
     */
    public boolean hwOutXCtsFlow = true;

    /**
     * Hardware outbound DSR flow control.
     */
    private boolean hwOutXDsrFlow = false;

    /**
     * Software outbound XON/XOFF flow control.
     */
    private boolean swOutX = false;

    /**
     * Software inbound XON/XOFF flow control.
     */
    private boolean swInX = false;

    /**
     * Minimum bytes in input buffer before XON sent.
     */
    private int swXOnLim = 0;

    /**
     * Minimum free space in input buffer before XOFF sent.
     */
    private int swXOffLim = 0;

    /**
     * Software X-On character.
     */
    private char swXOnChar = 0;

    /**
     * Software X-Off character.
     */
    private char swXOffChar = 0;

    /**
     * Number of DMA buffer.
     */
    public int recvDMABuff = 4;
}
