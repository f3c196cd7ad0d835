/*
 * Converts an antenna configuration command between text and fields. parse reads Power,
 * LinkProfileIndex and Tari values and the DoSelect and NoSelect switches from the text before the
 * first comma, split on dots; setPower is the only setter. toCommandString starts with
 * setantennaconfiguration and appends each flagged value as ' .name value' and each present switch
 * as a bare ' .name'.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SetAntennaConfigCommand extends Command{
    private short power;
    private short linkProfileIndex;
    private int tari;
    private boolean doSelect;
    private boolean noSelect;

    private Map<String, Boolean> flags = new HashMap<>();

    /**
     * Sets the default values of parameters
     */
    public SetAntennaConfigCommand(){
		// All five keys start false so flags.get in toCommandString never yields null.
		this.flags.put("Power", false);
		this.flags.put("LinkProfileIndex", false);
		this.flags.put("Tari", false);
		this.flags.put("DoSelect", false);
		this.flags.put("NoSelect", false);
    }

    /** Parse Method parses the command-string to Command object
     */
    @Override
    public void parse(String commandString){
        String[] params = commandString.split(",")[0].split("\\.");

        //Obtain parameter strings
        String powerValue = ParamUtil.findValue(params,"Power");
        //Parse parameters
        if(!ParamUtil.isBlank(powerValue)){
            this.power = (short)ParamUtil.parseValue(powerValue,"short","");
            this.flags.put("Power", true);
        }

        //Obtain parameter strings
        String linkProfileIndexValue = ParamUtil.findValue(params,"LinkProfileIndex");
        //Parse parameters
        if(!ParamUtil.isBlank(linkProfileIndexValue)){
            this.linkProfileIndex = (short)ParamUtil.parseValue(linkProfileIndexValue,"short","");
            this.flags.put("LinkProfileIndex", true);
        }

        //Obtain parameter strings
        String tariValue = ParamUtil.findValue(params,"Tari");
        //Parse parameters
        if(!ParamUtil.isBlank(tariValue)){
            // Tari is parsed as int while Power and LinkProfileIndex are cast to short.
            this.tari = (int)ParamUtil.parseValue(tariValue,"int","");
            this.flags.put("Tari", true);
        }

        //Parse parameters
        if(ParamUtil.containsPrefix(params, "DoSelect")){
            this.flags.put("DoSelect", true);
            this.doSelect = true;
        } else {
            // Only the boolean is cleared here; a flag set by an earlier parse is never reset.
            this.doSelect = false;
        }

        //Parse parameters
        if(ParamUtil.containsPrefix(params, "NoSelect")){
            this.flags.put("NoSelect", true);
            this.noSelect = true;
        } else {
            this.noSelect = false;
        }
    }

    /** Set Power values
     */
    public void setPower(short value){
		// Example: setPower(270) on a new object makes toCommandString return
		// 'setantennaconfiguration .power 270'.
		this.flags.put("Power", true);
        this.power = value;
    }

    /** toCommandString Method encodes the Command object to command-string
     */
    @Override
    public String toCommandString(){
        StringBuilder cmd = new StringBuilder();
        cmd.append("SetAntennaConfiguration".toLowerCase(Locale.ENGLISH));

        if (this.flags.get("Power")) {
            cmd.append(" "+ ( "."+ "Power" ).toLowerCase(Locale.ENGLISH) +" ");
            cmd.append(this.power);
        }

        if (this.flags.get("LinkProfileIndex")) {
            cmd.append(" "+ ( "."+ "LinkProfileIndex" ).toLowerCase(Locale.ENGLISH) +" ");
            cmd.append(this.linkProfileIndex);
        }

        if (this.flags.get("Tari")) {
            cmd.append(" "+ ( "."+ "Tari" ).toLowerCase(Locale.ENGLISH) +" ");
            cmd.append(this.tari);
        }

        // Requires both flag and boolean: after parsing '.doselect' and then a string without it,
        // the flag is still true but doSelect is false, so nothing is written.
        if (this.flags.get("DoSelect") && this.doSelect) {
            cmd.append(" "+ ( "."+ "DoSelect" ).toLowerCase(Locale.ENGLISH));
        }

        if (this.flags.get("NoSelect") && this.noSelect) {
            cmd.append(" "+ ( "."+ "NoSelect" ).toLowerCase(Locale.ENGLISH));
        }
        return cmd.toString();
    }
}
