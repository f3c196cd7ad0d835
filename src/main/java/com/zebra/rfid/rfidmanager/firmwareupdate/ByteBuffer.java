package com.zebra.rfid.rfidmanager.firmwareupdate;

import java.util.ArrayList;

/**
 * Payload of one firmware frame, with whether the reader must answer it and how long to wait for
 * that answer in milliseconds. toBytes puts a two-byte header in front of the payload: a zero
 * byte, then the length of header and payload together, which FirmwareUpdater reads back as the
 * frame length.
 */
class ByteBuffer {
    private ArrayList<Byte> data = new ArrayList<>();
    private boolean responseRequired;
    private int waitTime;

    public void clear()
    {
        data.clear();
    }

    public void addBytes(byte[] bytes)
    {
        for (int i = 0; i < bytes.length; i++)
        {
            // Bytes are appended in order after any already held; clear empties the payload.
            data.add(bytes[i]);
        }
    }

    public byte[] toBytes()
    {
        byte[] bytes = new byte[data.size() + 2];
        bytes[0] = 0;
        // The length counts the two header bytes as well, so a 3-byte payload gives {0, 5, ...}.
        // Above 255 the cast wraps: a total of 300 is stored as 44.
        bytes[1] = (byte) bytes.length;
        for (int i = 0; i < data.size(); i++)
        {
            bytes[i + 2] = data.get(i);
        }
        return bytes;
    }

    public void setResponseRequired(boolean responseRequired)
    {
        this.responseRequired = responseRequired;
    }

    public boolean isResponseRequired()
    {
        return responseRequired;
    }

    public void setWaitTime(int waitTime)
    {
        this.waitTime = waitTime;
    }

    public int getWaitTime()
    {
        return waitTime;
    }
}
