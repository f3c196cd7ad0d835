package com.zebra.command;

/**
 * Enum constants for flag to set after performing an RFID Inventory.
 */
public enum InventoryFlag {
    /**
     * Set flag S0 after inventory.
     */
    SESSION_S0(0),

    /**
     * Set flag S1 after inventory.
     */
    SESSION_S1(1),

    /**
     * Set flag S2 after inventory.
     */
    SESSION_S2(2),

    /**
     * Set flag S3 after inventory.
     */
    SESSION_S3(3),

    /**
     * Set flag SL after inventory.
     */
    SL_FLAG(4);

    private int value;

    InventoryFlag(int value) {
        this.value = value;
    }

    /**
     * Codes 0 to 3 are the session flags and 4 is SL_FLAG, so this accepts one more code than
     * QuerySession.fromValue. Numbers outside 0 to 4 give null.
     */
    public static InventoryFlag fromValue(String value) {
        int intVal = (int) ParamUtil.parseDefault(value, "int");
        switch (intVal) {
            case 0:
                return InventoryFlag.SESSION_S0;
            case 1:
                return InventoryFlag.SESSION_S1;
            case 2:
                return InventoryFlag.SESSION_S2;
            case 3:
                return InventoryFlag.SESSION_S3;
            case 4:
                return InventoryFlag.SL_FLAG;
            default:
                return null;
        }
    }

    public int getValue() {
        return this.value;
    }
}
