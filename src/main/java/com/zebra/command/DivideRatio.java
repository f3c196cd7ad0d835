/*
 * Maps the divide ratio texts "8" and "64/3" to constants; fromCode matches them exactly,
 * returning null for anything else and throwing NullPointerException for null.
 */
package com.zebra.command;

public enum DivideRatio {
    DR_8("8"),
    DR_64_3("64/3");

    private String code;

    DivideRatio(String param) {
        this.code = param;
    }

    public static DivideRatio fromCode(String param) {

        param = (String) ParamUtil.parseDefault(param, "String");

        switch (param) {
            case "8":
                return DR_8;
            case "64/3":
                return DR_64_3;
            default:
                return null;
        }
    }

}
