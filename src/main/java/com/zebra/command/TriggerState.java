package com.zebra.command;

/**
 * Enum class for the State of the trigger device.
 */
public enum TriggerState {
    // Device trigger in closed position
    TRIGGER_PRESS(0),

    //Device trigger in open position
    TRIGGER_RELEASE(1);

    private int value;

    TriggerState(int value) {
        this.value = value;
    }

    /**
     * 0 is a press and 1 a release. Any other number gives null, which TriggerEvent then stores as
     * is.
     */
    public static TriggerState fromValue(String value) {
        int intVal = (int) ParamUtil.parseDefault(value, "int");
        switch (intVal) {
            case 0:
                return TriggerState.TRIGGER_PRESS;
            case 1:
                return TriggerState.TRIGGER_RELEASE;
            default:
                return null;
        }
    }

    public int getValue() {
        return this.value;
    }
}
