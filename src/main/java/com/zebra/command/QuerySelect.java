package com.zebra.command;

/**
 * Enum constant for Query type of an RFID Inventory.
 */
public enum QuerySelect {
    /**
     * Inventory regardless of the SL flag state.
     */
    SL_ALL(0),

    /**
     * Dummy value. Do not use.
     */
    DUMMY_SL_ALL(1),

    /**
     * Inventory only tags with SL flag de-asserted.
     */
    SL_FLAG_DEASSERTED(2),

    /**
     * Inventory only tags with SL flag asserted.
     */
    SL_FLAG_ASSERTED(3);

    private int value;

    QuerySelect(int value) {
        this.value = value;
    }

    /**
     * Parses an int and maps 0 to 3. 1 still maps to DUMMY_SL_ALL, so callers that must not send
     * it have to reject it themselves. Other numbers give null.
     */
    public static QuerySelect fromValue(String value) {
        int intVal = (int) ParamUtil.parseDefault(value, "int");
        switch (intVal) {
            case 0:
                return QuerySelect.SL_ALL;
            case 1:
                return QuerySelect.DUMMY_SL_ALL;
            case 2:
                return QuerySelect.SL_FLAG_DEASSERTED;
            case 3:
                return QuerySelect.SL_FLAG_ASSERTED;
            default:
                return null;
        }
    }

    public int getValue() {
        return this.value;
    }
}
