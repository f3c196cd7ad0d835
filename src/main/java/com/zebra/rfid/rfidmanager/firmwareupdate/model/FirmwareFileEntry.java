package com.zebra.rfid.rfidmanager.firmwareupdate.model;

/**
 * One part of a firmware .DAT file as FirmwareFileParser lists it: the file header, or one
 * software component with the byte range of its records (from its start record through its end
 * record).
 */
public class FirmwareFileEntry {
    // three bytes as six lower-case hex digits, e.g. "89b123"
    public String typeId;
    public String name;
    /**
     * Byte position of the entry's first record in the .DAT file; length runs through its end
     * record.
     */
    public int offset;
    public int length;

    public FirmwareFileEntry(String typeId, String name, int offset, int length) {
        this.typeId = typeId;
        this.name = name;
        this.offset = offset;
        this.length = length;
    }
}
