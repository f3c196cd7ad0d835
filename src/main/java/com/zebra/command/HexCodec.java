package com.zebra.command;

/**
 * Hex text for the byte parameters of ParamUtil.
 * The plain form takes an odd-length text as a number with a leading zero; the two-nibble form
 * needs two hex digits for every byte.
 */
class HexCodec {

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking keeps negative bytes at two digits: -1 becomes "FF", not "FFFFFFFF".
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String toTwoNibbleHex(byte[] bytes) {
        return toHex(bytes);
    }

    public static byte[] fromHex(String hex) {
        // An odd length gets a leading zero: "ABC" becomes "0ABC", then {0x0A, 0xBC}. An empty
        // string gives an empty array.
        return fromTwoNibbleHex(hex.length() % 2 == 0 ? hex : "0" + hex);
    }

    public static byte[] fromTwoNibbleHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Either letter case is accepted; "FF" parses to 255 and the cast stores -1. A non-hex
            // pair throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
