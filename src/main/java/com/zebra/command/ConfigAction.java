/*
 * Names each configuration action by the lower-case word used on a command line; fromName turns
 * the word into a constant and getName gives it back.
 */
package com.zebra.command;

public enum ConfigAction {
    SAVE_CONFIG("saveconfig"),
    SAVE_CUSOME_DEFAULTS("savecustomdefaults"),
    RESTORE_CUSOME_DEFAULTS("restorecustomdefaults"),
    RESTORE_FACTORY_DEFAULTS("restorefactorydefaults");

    private String name;

    ConfigAction(String value) {
        this.name = value;
    }

    /**
     * Compares exactly, so "SaveConfig" or an unknown word returns null; a null name throws
     * NullPointerException at the switch.
     */
    public static ConfigAction fromName(String value) {
        value = (String) ParamUtil.parseDefault(value, "String");
        switch (value) {
            case "saveconfig":
                return SAVE_CONFIG;
            case "savecustomdefaults":
                return SAVE_CUSOME_DEFAULTS;
            case "restorecustomdefaults":
                return RESTORE_CUSOME_DEFAULTS;
            case "restorefactorydefaults":
                return RESTORE_FACTORY_DEFAULTS;
            default:
                return null;
        }
    }

    public String getName() {
        return name;
    }
}
