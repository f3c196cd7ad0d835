/*
 * Turns reader text into a constant through fromValue, which compares exact, case-sensitive
 * strings.
 */
package com.zebra.command;

/**
 * Enum class for the spectral mask indicator of a link profile.
 */
public enum PulseWidth {
    SMI_UNKNOWN("unKnown"),
    SMI_SI("Single"),
    SMI_MI("Multi"),
    SMI_DI("Dense");

    private String value;

    PulseWidth(String value) {
        this.value = value;
    }

    public static PulseWidth fromValue(String value) {
        String stringVal = (String) ParamUtil.parseDefault(value, "String");
        // Note the lower-case first letter: "unKnown" maps to SMI_UNKNOWN, but "Unknown" or
        // "UNKNOWN" returns null, as does any other unmatched text.
        switch (stringVal) {
            case "unKnown":
                return PulseWidth.SMI_UNKNOWN;
            case "Single":
                return PulseWidth.SMI_SI;
            case "Multi":
                return PulseWidth.SMI_MI;
            case "Dense":
                return PulseWidth.SMI_DI;
            default:
                return null;
        }
    }
}
