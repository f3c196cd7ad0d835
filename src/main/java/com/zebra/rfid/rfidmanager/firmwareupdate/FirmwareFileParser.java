package com.zebra.rfid.rfidmanager.firmwareupdate;

import android.util.Log;

import com.zebra.rfid.rfidmanager.firmwareupdate.model.FirmwareFileEntry;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Lists the parts of a firmware .DAT file, the layout FirmwareUpdater sends from:
 * an 8-byte header (its first three bytes are the file's type id), then records, then a 2-byte
 * checksum (big-endian, minus the sum of all bytes before it, low 16 bits).
 * A record is a length byte L, a 3-byte type id and L bytes of frame payload; payload byte 4 is
 * the record kind (4 start of software component, 5 data, 6 end of component, 3 session end) and
 * a start record carries the component id in byte 8 and its name (ASCII) from byte 9 on.
 * A component runs from its start record through its end record.
 */
public class FirmwareFileParser {
    private static final int HEADER_LENGTH = 8;
    private static final String RECOVERY_DIRECTORY = "/data/tmp/public/";

    /**
     * Gives the header entry followed by one entry per component, or an empty list when the file
     * cannot be read or does not have the layout above.
     */
    public ArrayList<FirmwareFileEntry> parse(String path) {
        ArrayList<FirmwareFileEntry> entries = new ArrayList<>();
        byte[] bytes;
        try {
            bytes = readFile(path);
        } catch (IOException e) {
            Log.e("FirmwareFileParser", "Cannot read " + path, e);
            return entries;
        }
        if (!isValid(bytes)) {
            Log.d("FirmwareFileParser", "Not a firmware file: " + path);
            return entries;
        }

        String name = new File(path).getName();
        // Only a dot after the first character starts an extension, so ".DAT" stays whole;
        // "fw.v2.DAT" becomes "fw.v2".
        if (name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        // The header entry covers bytes 0 to 7 and carries the file's type id and its base name.
        entries.add(new FirmwareFileEntry(toHex(bytes, 0), name, 0, HEADER_LENGTH));

        FirmwareFileEntry component = null;
        // A record has length byte, type id and payload, at index, index+1 and index+4; the kind
        // is payload byte 4, at index+8.
        for (int index = HEADER_LENGTH; index < bytes.length - 2; index += recordLength(bytes, index)) {
            int kind = bytes[index + 8] & 0xFF;
            if (kind == 4) {
                // The component's id is the hex of its start record's type id; its length grows
                // below as records are read.
                component = new FirmwareFileEntry(toHex(bytes, index + 1), componentName(bytes, index), index, 0);
                entries.add(component);
            }
            if (component != null) {
                // The length always reaches the end of the current record. Records after an end
                // record and before the next start belong to no entry.
                component.length = index + recordLength(bytes, index) - component.offset;
                if (kind == 6) {
                    component = null;
                }
            }
        }
        return entries;
    }

    /**
     * Writes a .DAT file into /data/tmp/public that holds the header and the records outside any
     * component of the source file, and of its components only the given one.
     */
    public void writeRecoveryFile(String sourcePath, String fileName, FirmwareFileEntry entry) throws IOException {
        // Not validated here: the source must have the layout parse accepts, and the entry must
        // come from parse of the same file.
        byte[] bytes = readFile(sourcePath);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(bytes, 0, HEADER_LENGTH);

        boolean inComponent = false;
        for (int index = HEADER_LENGTH; index < bytes.length - 2; index += recordLength(bytes, index)) {
            int kind = bytes[index + 8] & 0xFF;
            if (kind == 4) {
                inComponent = true;
            }
            // Records outside components are always kept; of the components, only records inside
            // the entry's range are. The header entry (offset 0) therefore keeps no component.
            if (!inComponent || (index >= entry.offset && index < entry.offset + entry.length)) {
                out.write(bytes, index, recordLength(bytes, index));
            }
            // The flag is cleared after the end record is handled, so that record counts as part
            // of its component.
            if (kind == 6) {
                inComponent = false;
            }
        }
        // The checksum covers the header and the kept records. write(int) keeps the low 8 bits, so
        // these two writes store it high byte first.
        int checksum = checksum(out.toByteArray(), out.size());
        out.write(checksum >> 8);
        out.write(checksum);

        File file = new File(RECOVERY_DIRECTORY, fileName);
        file.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(file);
        try {
            stream.write(out.toByteArray());
        } finally {
            stream.close();
        }
    }

    private static boolean isValid(byte[] bytes) {
        if (bytes.length < HEADER_LENGTH + 2) {
            return false;
        }
        int index = HEADER_LENGTH;
        while (index < bytes.length - 2) {
            int length = bytes[index] & 0xFF;
            // a record needs its kind byte, and a start record its component id too
            if (length < 5 || index + length + 4 > bytes.length - 2 || ((bytes[index + 8] & 0xFF) == 4 && length < 9)) {
                return false;
            }
            // Records must end exactly at the checksum; an overrun fails the fit test above.
            index += recordLength(bytes, index);
        }
        int stored = ((bytes[bytes.length - 2] & 0xFF) << 8) | (bytes[bytes.length - 1] & 0xFF);
        // For example, bytes summing to 0x0123 need a stored checksum of 0xFEDD.
        return stored == checksum(bytes, bytes.length - 2);
    }

    private static int recordLength(byte[] bytes, int index) {
        // The length byte, the 3-byte type id and L payload bytes; for example, L = 10 gives 14
        // bytes.
        return (bytes[index] & 0xFF) + 3 + 1;
    }

    private static int checksum(byte[] bytes, int end) {
        int sum = 0;
        for (int i = 0; i < end; i++) {
            sum += bytes[i] & 0xFF;
        }
        // Makes the 16-bit sum of the data plus the checksum zero: -0x0123 & 0xFFFF = 0xFEDD.
        return -sum & 0xFFFF;
    }

    private static String toHex(byte[] bytes, int start) {
        return String.format("%02x%02x%02x", bytes[start] & 0xFF, bytes[start + 1] & 0xFF, bytes[start + 2] & 0xFF);
    }

    private static String componentName(byte[] bytes, int index) {
        int payloadStart = index + 3 + 1;
        // The name runs from payload byte 9 to the end of the record, trimmed; a blank name falls
        // back to "component" plus the id byte.
        String name = new String(bytes, payloadStart + 9, (bytes[index] & 0xFF) - 9, StandardCharsets.US_ASCII).trim();
        return name.isEmpty() ? "component" + (bytes[payloadStart + 8] & 0xFF) : name;
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        // The whole file is held in memory. readFully throws EOFException if the file is shorter
        // than the size read.
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream stream = new FileInputStream(file);
        try {
            new DataInputStream(stream).readFully(bytes);
        } finally {
            stream.close();
        }
        return bytes;
    }
}
