package com.zebra.command;

/**
 * Enum constants for RFID session to query.
 */
public enum QuerySession {
    /**
     * Inventory based on session flag S0.
     */
    SESSION_S0(0),

    /**
     * Inventory based on session flag S1.
     */
    SESSION_S1(1),

    /**
     * Inventory based on session flag S2.
     */
    SESSION_S2(2),

    /**
     * Inventory based on session flag S3.
     */
    SESSION_S3(3);

    private int value;

    QuerySession(int value) {
        this.value = value;
    }

    /**
     * The text is parsed as an int and matched 0 to 3; any other number gives null. Example: "2"
     * gives SESSION_S2, and getValue() returns 2 again.
     */
    public static QuerySession fromValue(String value) {
        int intVal = (int) ParamUtil.parseDefault(value, "int");
        switch (intVal) {
            case 0:
                return QuerySession.SESSION_S0;
            case 1:
                return QuerySession.SESSION_S1;
            case 2:
                return QuerySession.SESSION_S2;
            case 3:
                return QuerySession.SESSION_S3;
            default:
                return null;
        }
    }

    public int getValue() {
        return this.value;
    }
}
