/*
 * Converts a set-attribute command between text and fields. parse reads attnum and offset as ints
 * and atttype and attvalue as raw strings from the text before the first comma, split on dots,
 * flagging each one found; toCommandString starts with setattr and writes each flagged field as '
 * .name value' in the order attnum, atttype, attvalue, offset. There are no setters, so fields get
 * values only through parse.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SetAttrCommand extends Command{
    private int attNum;
    private String attType;
    private String attValue;
    private int offset;

    /**
     * Keys are lowercase here, matching the names searched for in parse and the lowercase names
     * written out.
     */
    private Map<String, Boolean> flags = new HashMap<>();

    /**
     * Sets the default values of parameters
     */
    public SetAttrCommand(){
		// All keys start false so flags.get never returns null when unboxed in toCommandString.
		this.flags.put("attnum", false);
		this.flags.put("atttype", false);
		this.flags.put("attvalue", false);
		this.flags.put("offset", false);
    }

    /** Parse Method parses the command-string to Command object
     */
    @Override
    public void parse(String commandString){
        String[] params = commandString.split(",")[0].split("\\.");

        //Obtain parameter strings
        String attNumValue = ParamUtil.findValue(params,"attnum");
        //Parse parameters
        if(!ParamUtil.isBlank(attNumValue)){
            this.attNum = (int)ParamUtil.parseValue(attNumValue,"int","");
            this.flags.put("attnum", true);
        }

        //Obtain parameter strings
        String attTypeValue = ParamUtil.findValue(params,"atttype");
        //Parse parameters
        if(!ParamUtil.isBlank(attTypeValue)){
            // Stored unparsed, so it is written back exactly as findValue returned it.
            this.attType = attTypeValue;
            this.flags.put("atttype", true);
        }

        //Obtain parameter strings
        String attValueValue = ParamUtil.findValue(params,"attvalue");
        //Parse parameters
        if(!ParamUtil.isBlank(attValueValue)){
            this.attValue = attValueValue;
            this.flags.put("attvalue", true);
        }

        //Obtain parameter strings
        String offsetValue = ParamUtil.findValue(params,"offset");
        //Parse parameters
        if(!ParamUtil.isBlank(offsetValue)){
            this.offset = (int)ParamUtil.parseValue(offsetValue,"int","");
            this.flags.put("offset", true);
        }
    }

    /** toCommandString Method encodes the Command object to command-string
     */
    @Override
    public String toCommandString(){
        StringBuilder cmd = new StringBuilder();
        cmd.append("SetAttr".toLowerCase(Locale.ENGLISH));

        // Example: after parsing only attnum 3 and attvalue AB, the result is 'setattr .attnum 3
        // .attvalue AB'.
        if (this.flags.get("attnum")) {
            cmd.append(" "+ ( "."+ "attnum" ).toLowerCase(Locale.ENGLISH) +" ");
            cmd.append(this.attNum);
        }

        if (this.flags.get("atttype")) {
            cmd.append(" "+ ( "."+ "atttype" ).toLowerCase(Locale.ENGLISH) +" ");
            cmd.append(this.attType);
        }

        if (this.flags.get("attvalue")) {
            cmd.append(" "+ ( "."+ "attvalue" ).toLowerCase(Locale.ENGLISH) +" ");
            cmd.append(this.attValue);
        }

        if (this.flags.get("offset")) {
            cmd.append(" "+ ( "."+ "offset" ).toLowerCase(Locale.ENGLISH) +" ");
            cmd.append(this.offset);
        }
        return cmd.toString();
    }
}
