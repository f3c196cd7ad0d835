/*
 * Converts a dynamic power command between text and two switches, Enable and Disable, detected by
 * prefix in the text before the first comma; toCommandString writes setdynamicpower followed by '
 * .enable' and/or ' .disable' for each switch that is both flagged and set.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SetDynamicPowerCommand extends Command{
    private boolean enable;
    private boolean disable;

    private Map<String, Boolean> flags = new HashMap<>();

    /**
     * Sets the default values of parameters
     */
    public SetDynamicPowerCommand(){
		this.flags.put("Enable", false);
		this.flags.put("Disable", false);
    }

    /** Parse Method parses the command-string to Command object
     */
    @Override
    public void parse(String commandString){
        String[] params = commandString.split(",")[0].split("\\.");

        //Parse parameters
        if(ParamUtil.containsPrefix(params, "Enable")){
            this.flags.put("Enable", true);
            this.enable = true;
        } else {
            this.enable = false;
        }

        //Parse parameters
        if(ParamUtil.containsPrefix(params, "Disable")){
            this.flags.put("Disable", true);
            this.disable = true;
        } else {
            this.disable = false;
        }
    }

    /** toCommandString Method encodes the Command object to command-string
     */
    @Override
    public String toCommandString(){
        StringBuilder cmd = new StringBuilder();
        cmd.append("SetDynamicPower".toLowerCase(Locale.ENGLISH));

        // Both switches are written if both were present, e.g. 'setdynamicpower .enable .disable';
        // a switch missing from a later parse is dropped through its boolean, since its flag stays
        // true.
        if (this.flags.get("Enable") && this.enable) {
            cmd.append(" "+ ( "."+ "Enable" ).toLowerCase(Locale.ENGLISH));
        }

        if (this.flags.get("Disable") && this.disable) {
            cmd.append(" "+ ( "."+ "Disable" ).toLowerCase(Locale.ENGLISH));
        }
        return cmd.toString();
    }
}
