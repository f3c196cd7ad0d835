/*
 * Collects bytes appended over several calls in a growing list, and getData copies them into a new
 * array each time it is called, so writing to the returned array never changes the stored bytes.
 */
package com.zebra.rfid.rfidmanager.firmwareupdate;

import java.util.ArrayList;

class CommandPacket {
    private short code;
    private ArrayList<Byte> data = new ArrayList<>();

    public CommandPacket(short defaultCode)
    {
    }

    public void setCode(short code)
    {
        this.code = code;
    }

    public void appendData(byte[] data)
    {
        for (int index = 0; index < data.length; index++)
        {
            this.data.add(data[index]);
        }
    }

    public byte[] getData()
    {
        byte[] dataBytes = new byte[data.size()];
        for (int index = 0; index < data.size(); index++)
        {
            dataBytes[index] = data.get(index);
        }

        return dataBytes;
    }
}
