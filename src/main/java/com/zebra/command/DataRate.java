package com.zebra.command;

/**
 * Enum constants for the backscatter encoding of an rfid command.
 */
public enum DataRate {
    /**
     * FM0 encoding.
     */
    MV_FM0("FM0"),

    /**
     * Miller encoding with M = 2.
     */
    MV_2("M2"),

    /**
     * Miller encoding with M = 4.
     */
    MV_4("M4"),

    /**
     * Miller encoding with M = 8.
     */
    MV_8("M8");

    private String value;

    DataRate(String value) {
        this.value = value;
    }

    /**
     * Matches the short codes, not the constant names: "M4" gives MV_4, while "MV_4" or "m4" gives
     * null. Keep each case in step with its constructor text.
     */
    public static DataRate fromValue(String value) {
        String stringVal = (String) ParamUtil.parseDefault(value, "String");
        switch (stringVal) {
            case "FM0":
                return DataRate.MV_FM0;
            case "M2":
                return DataRate.MV_2;
            case "M4":
                return DataRate.MV_4;
            case "M8":
                return DataRate.MV_8;
            default:
                return null;
        }
    }
}
