package com.zebra.command;

/**
 * Enum constants for RFID state to query.
 */
public enum QueryTarget {
    /**
     * Inventory based on a state of A.
     */
    STATE_A(0),

    /**
     * Inventory based on a state of B.
     */
    STATE_B(1),

    /**
     * Inventory flipping between states A and B.
     */
    AB_FLIP(2);

    private int value;

    QueryTarget(int value) {
        this.value = value;
    }

    /**
     * Parses an int: 0 is STATE_A, 1 STATE_B, 2 AB_FLIP. Anything else, such as 3, gives null
     * instead of throwing.
     */
    public static QueryTarget fromValue(String value) {
        int intVal = (int) ParamUtil.parseDefault(value, "int");
        switch (intVal) {
            case 0:
                return QueryTarget.STATE_A;
            case 1:
                return QueryTarget.STATE_B;
            case 2:
                return QueryTarget.AB_FLIP;
            default:
                return null;
        }
    }

    public int getValue() {
        return this.value;
    }
}
