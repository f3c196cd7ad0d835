/*
 * Represents the getallsupportedregions command, which takes no parameters: parse reads no values
 * and toCommandString always returns just the lowercase name.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GetAllSupportedRegions extends Command {
    private Map<String, Boolean> flags;

    public GetAllSupportedRegions() {
        flags = new HashMap<String, Boolean>();
    }

    @Override
    public void parse(String command) {
        command.split(",")[0].split("\\.");
    }

    @Override
    public String toCommandString() {
        String command = "";
        // Locale.ENGLISH keeps the lowercase name the same under any default locale.
        command += "GetAllSupportedRegions".toLowerCase(Locale.ENGLISH);
        return command;
    }
}
