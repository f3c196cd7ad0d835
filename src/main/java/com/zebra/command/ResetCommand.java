package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Has no parameters; parse reads nothing and output is always "reset".
 */
public class ResetCommand extends Command{
    private Map<String, Boolean> flags = new HashMap<>();

    /** Parse Method parses the command-string to Command object
     */
    @Override
    public void parse(String commandString){
        commandString.split(",")[0].split("\\.");

    }

    /** toCommandString Method encodes the Command object to command-string
     */
    @Override
    public String toCommandString(){
        StringBuilder cmd = new StringBuilder();
        cmd.append("");
        cmd.append("Reset".toLowerCase(Locale.ENGLISH));

        return cmd.toString();
    }
}
