/*
 * Turns the reader's text for an encoding setting back into a constant through fromValue.
 */
package com.zebra.command;

/**
 * Enum class for the encoding setting.
 */
public enum Encoding {
    PR_ASK("PR_ASK"),
    SSB_ASK("SSB_ASK"),
    DSB_ASK("DSB_ASK");

    private String value;

    Encoding(String value) {
        this.value = value;
    }

    public static Encoding fromValue(String value) {
        String stringVal = (String) ParamUtil.parseDefault(value, "String");
        // Matching is exact and case-sensitive: "PR_ASK" gives PR_ASK, while "pr_ask" or any other
        // text gives null.
        switch (stringVal) {
            case "PR_ASK":
                return Encoding.PR_ASK;
            case "SSB_ASK":
                return Encoding.SSB_ASK;
            case "DSB_ASK":
                return Encoding.DSB_ASK;
            default:
                return null;
        }
    }
}
