/*
 * Builds the updatefirmware command from two bare flags, stm32 and radio. A flag appears in the
 * output only when its presence entry and its boolean are both true. Both parse and the setters
 * record presence, while the boolean decides whether the flag is written.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirmwareCommand extends Command {

    private boolean stm32;
    private boolean radio;

    // Which parameters have been given a value
    private Map<String, Boolean> presence = new HashMap<>();

    {
        presence.put("stm32", false);
        presence.put("radio", false);
    }

    @Override
    public void parse(String command) {
        String[] temps = command.split(",")[0].split("\\.");

        // When the flag is missing the boolean is cleared, but a presence entry raised earlier
        // stays true.
        if(ParamUtil.containsPrefix(temps, "stm32")) {
            presence.put("stm32", true);
            stm32 = true;
        } else {
            stm32 = false;
        }

        if(ParamUtil.containsPrefix(temps, "radio")) {
            presence.put("radio", true);
            radio = true;
        } else {
            radio = false;
        }
    }

    @Override
    public String toCommandString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("UpdateFirmware".toLowerCase(Locale.ENGLISH));
        if(presence.get("stm32") && stm32) {
            stringBuilder.append(" ");
            stringBuilder.append(".stm32".toLowerCase(Locale.ENGLISH));
        }
        if(presence.get("radio") && radio) {
            stringBuilder.append(" ");
            stringBuilder.append(".radio".toLowerCase(Locale.ENGLISH));
        }

        return stringBuilder.toString();
    }

    /**
     * Marks stm32 present even when the argument is false; setStm32(false) then keeps .stm32 out
     * of the output because both checks must pass.
     */
    public void setStm32(boolean stm32) {
        this.presence.put("stm32", true);
        this.stm32 = stm32;
    }

    public void setRadio(boolean radio) {
        this.presence.put("radio", true);
        this.radio = radio;
    }
}
