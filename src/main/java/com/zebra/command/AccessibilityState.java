/*
 * Gives each accessibility state a one-character code, read through fromCode and written through
 * getCode.
 */
package com.zebra.command;

public enum AccessibilityState {
    ACCESSIBLE("0"),
    PERM_ACCESSIBLE("1"),
    SECURED_ACCESSIBLE("2"),
    ALWAYS_NOT_ACCESSIBLE("3"),
    UNKNOWN("x");

    private String code;

    AccessibilityState(String param) {
        this.code = param;
    }

    /**
     * Matches the text exactly and case-sensitively, so "X" or "4" return null; a null code throws
     * NullPointerException at the switch, since parseDefault hands strings back unchanged.
     */
    public static AccessibilityState fromCode(String param) {
        param = (String) ParamUtil.parseDefault(param, "String");
        switch (param) {
            case "0":
                return ACCESSIBLE;
            case "1":
                return PERM_ACCESSIBLE;
            case "2":
                return SECURED_ACCESSIBLE;
            case "3":
                return ALWAYS_NOT_ACCESSIBLE;
            case "x":
                return UNKNOWN;
            default:
                return null;
        }
    }

    public String getCode() {
        return code;
    }
}
