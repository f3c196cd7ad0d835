package com.zebra.command;

import java.util.Locale;

public class ParamUtil {

    /**
     * Case is ignored on both sides, and the first token that starts with the value gives true, so
     * a short key also matches longer keys.
     */
    public static boolean containsPrefix(String[] paramAry, String value) {
        value = value.toLowerCase(Locale.ENGLISH);

        for (int i = 0; i <= paramAry.length - 1; i++) {
            if (paramAry[i].toLowerCase(Locale.ENGLISH).startsWith(value))
                return true;
        }

        return false;
    }

    /**
     * Gives null unless sType is "HEX" in any case and type is a known byte array form.
     */
    public static Object convertBytes(Object obj, String type, String sType) {

        boolean isHex = (sType != null && sType.equalsIgnoreCase("HEX"));

        switch (type) {
            case "byteArray":
                return isHex ? HexCodec.toHex((byte[]) obj) : null;

            case "byteArrayTwoNibble":
                return isHex ? HexCodec.toTwoNibbleHex((byte[]) obj) : null;

            default:
                break;
        }

        return null;
    }

    /**
     * The cast to Integer, Short and so on is only valid for the type asked for; an unknown type
     * gives null and "String" gives the text unchanged.
     */
    public static Object parseValue(String sValue, String type, String sbase) {
        Object targetObj = sValue;
        // Only "HEX", in any case, selects radix 16; null or any other base is decimal, and float
        // ignores the radix.
        int radix = (sbase != null && sbase.equalsIgnoreCase("HEX")) ? 16 : 10;

        switch (type) {
            case "boolean":
                // "1" and "0" map to true and false; other text goes to Boolean.parseBoolean,
                // which is true only for "true" in any case.
                targetObj = ("1".equals(sValue) || "0".equals(sValue)) ? "1".equals(sValue) : Boolean.parseBoolean(sValue);
                break;
            case "byte":
                targetObj = Byte.parseByte(sValue, radix);
                break;
            case "short":
                targetObj = Short.parseShort(sValue, radix);
                break;
            case "int":
                targetObj = Integer.parseInt(sValue, radix);
                break;
            case "float":
                targetObj = Float.parseFloat(sValue);
                break;
            case "long":
                targetObj = Long.parseLong(sValue, radix);
                break;
            case "String":
                break;
            default:
                targetObj = null;
                break;
        }

        return targetObj;
    }

    /**
     * @param paramAry: command split by .
     * @param keyWord:  value find word
     * @return trimmed text after the first space of the matching parameter, or null
     */
    public static String findValue(String[] paramAry, String keyWord) {
        // Only the keyword is lower-cased, not the tokens, so a match needs the key in lower case
        // in the input.
        keyWord = keyWord.toLowerCase(Locale.ENGLISH);
        String targetValue = null;
        int index = -1;

		/*
         * Find index
		 */
        for (int i = 0; i <= paramAry.length - 1; i++) {
            if (paramAry[i].startsWith(keyWord)) {
                index = i;
                break;
            }
        }
		/*
		 * parse Value
		 */
        if (index != -1) {
            // The value is everything after the first space, trimmed, so "msgdata AB CD " gives
            // "AB CD"; a token with no space gives null.
            String tmpValAry[] = paramAry[index].split(" ", 2);
            if (tmpValAry.length > 1)
                targetValue = tmpValAry[1].trim();
        }

        return targetValue;
    }

    /**
     * empty ,null -> true
     */
    public static boolean isBlank(String value) {
        // Whitespace-only text also counts as blank.
        return value == null || value.trim().length() == 0;
    }


    /**
     * Splits the command string at each occurrence of "." followed by the lower-cased cmdStr.
     *
     * @param value  command string
     * @param cmdStr
     * @return
     */
    public static String[] splitBy(String value, String cmdStr) {
        // The pattern is a regular expression, so the leading dot matches any single character,
        // not only a dot.
        return value.split("." + cmdStr.toLowerCase(Locale.ENGLISH));
    }

    /***  ex ParamUtil.parseDefault(value,"int") */
    public static Object parseDefault(String value, String type) {
        // The base is null, so numbers are parsed as decimal.
        return ParamUtil.parseValue(value, type, null);
    }

    /**
     * Decodes a hex string into bytes
     *
     * @param sValue
     * @param type
     * @param sType
     * @return
     */
    public static Object decodeBytes(String sValue, String type, String sType) {

        // Gives null unless sType is "HEX" in any case and type is a known byte array form.
        boolean isHex = (sType != null && sType.equalsIgnoreCase("HEX"));

        switch (type) {
            case "byteArray":
                return isHex ? HexCodec.fromHex(sValue) : null;

            case "byteArrayTwoNibble":
                return isHex ? HexCodec.fromTwoNibbleHex(sValue) : null;
            default:
                break;

        }

        return null;
    }

    /**
     * @param paramAry: command split by .
     * @param keyWord:  value find word
     * @return trimmed text after the first colon of the matching parameter, or null
     */
    public static String findColonValue(String[] paramAry, String keyWord) {
        // Unlike findValue, the keyword is not lower-cased, so the match is case-sensitive.
        String targetValue = null;
        int index = -1;

		/*
         * Find index
		 */
        for (int i = 0; i <= paramAry.length - 1; i++) {
            if (paramAry[i].startsWith(keyWord)) {
                index = i;
                break;
            }
        }

		/*
		 * parse Value
		 */
        if (index != -1) {
            // The value is everything after the first colon, trimmed; a token with no colon gives
            // null.
            String tmpValAry[] = paramAry[index].split(":", 2);
            if (tmpValAry.length > 1)
                targetValue = tmpValAry[1].trim();
        }

        return targetValue;
    }

}
