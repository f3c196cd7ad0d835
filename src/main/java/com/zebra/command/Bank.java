package com.zebra.command;

/**
 * Enum describing memory banks of a tag.
 */
public enum Bank {
    /**
     * Electronic product code memory bank.
     */
    EPC("epc"),

    /**
     * Tag identifier memory bank.
     */
    TID("tid"),

    /**
     * User memory bank.
     */
    USER("user"),

    /**
     * Reserved memory bank.
     */
    RESV("reserved");

    /**
     * Lower-case text used for each bank; RESV uses "reserved", not its constant name.
     */
    private String value;

    public String getValue() {
        return this.value;
    }

    Bank(String value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive match on the same text getValue returns, so fromValue(b.getValue())
     * gives b back; unmatched text gives null.
     */
    public static Bank fromValue(String value) {
        String stringVal = (String) ParamUtil.parseDefault(value, "String");
        switch (stringVal) {
            case "epc":
                return Bank.EPC;
            case "reserved":
                return Bank.RESV;
            case "tid":
                return Bank.TID;
            case "user":
                return Bank.USER;
            default:
                return null;
        }
    }
}
