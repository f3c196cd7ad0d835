/*
 * Converts a read command between its text form and fields. parse hands the whole string to a new
 * TagReportFilter and PowerSelectOptions, then scans only the text before the first comma, split
 * on dots, for Password, Bank, Offset, Length and CriteriaIndex, marking each one found in flags.
 * toCommandString writes the word read, the two option objects' parameter strings when non-null,
 * then each flagged scalar as ' .name value' in a fixed order.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReadCommand extends Command{
    public TagReportFilter readLocation;
    private long password;
    private Bank bank;
    private short offset;
    private short length;
    private short criteriaIndex;
    public PowerSelectOptions readTarget;

    /**
     * Records which scalar fields hold a value; only flagged ones are written, so a zero that was
     * never parsed is not emitted.
     */
    private Map<String, Boolean> flags = new HashMap<>();

    /**
     * Every key starts false so flags.get never returns null, which toCommandString would fail to
     * unbox.
     */
    public ReadCommand(){
        flags.put("Password", false);
        flags.put("Bank", false);
        flags.put("Offset", false);
        flags.put("Length", false);
        flags.put("CriteriaIndex", false);
    }

    /** Parse Method parses the command-string to Command object
     */
    @Override
    public void parse(String commandString){
        // Example: 'read .offset 2 .length 4,x' yields params ['read ', 'offset 2 ', 'length 4'],
        // so only text before the first comma is searched.
        String[] params = commandString.split(",")[0].split("\\.");
        // Both option objects are recreated on each parse and given the full string, including
        // text after the first comma.
        this.readLocation = new TagReportFilter();
        this.readLocation.parseParams(commandString);

        this.readTarget = new PowerSelectOptions();
        this.readTarget.parseParams(commandString);

        //Obtain parameter strings
        String passwordValue = ParamUtil.findValue(params,"Password");
        //Parse parameters
        if(!ParamUtil.isBlank(passwordValue)){
            // Parsed in hex mode and written back with %02X, so 0x1F returns as 1F and 5 as 05.
            this.password = (long)ParamUtil.parseValue(passwordValue,"long","Hex");
            // Flags are only ever set true here, so a field found by an earlier parse stays
            // flagged, with its old value, after a later parse that lacks it.
            this.flags.put("Password", true);
        }

        //Obtain parameter strings
        String bankValue = ParamUtil.findValue(params,"Bank");
        //Parse parameters
        if(!ParamUtil.isBlank(bankValue)){
            this.bank = Bank.fromValue(bankValue);
            this.flags.put("Bank", true);
        }

        //Obtain parameter strings
        String offsetValue = ParamUtil.findValue(params,"Offset");
        //Parse parameters
        if(!ParamUtil.isBlank(offsetValue)){
            this.offset = (short)ParamUtil.parseValue(offsetValue,"short","");
            this.flags.put("Offset", true);
        }

        //Obtain parameter strings
        String lengthValue = ParamUtil.findValue(params,"Length");
        //Parse parameters
        if(!ParamUtil.isBlank(lengthValue)){
            this.length = (short)ParamUtil.parseValue(lengthValue,"short","");
            this.flags.put("Length", true);
        }

        //Obtain parameter strings
        String criteriaIndexValue = ParamUtil.findValue(params,"CriteriaIndex");
        //Parse parameters
        if(!ParamUtil.isBlank(criteriaIndexValue)){
            this.criteriaIndex = (short)ParamUtil.parseValue(criteriaIndexValue,"short","");
            this.flags.put("CriteriaIndex", true);
        }
    }

    /** toCommandString Method encodes the Command object to command-string
     */
    @Override
    public String toCommandString(){
        StringBuilder cmd = new StringBuilder();
        cmd.append("Read".toLowerCase(Locale.ENGLISH));

        if ( this.readLocation != null ){
            cmd.append(this.readLocation.toParameterString());
        }

        if ( this.readTarget != null ){
            cmd.append(this.readTarget.toParameterString());
        }

        if (this.flags.get("Password")) {
            cmd.append(" "+ ( "."+ "Password" ).toLowerCase(Locale.ENGLISH) +" ");
            cmd.append(String.format("%02X", this.password));
        }

        if (this.flags.get("Bank")) {
            cmd.append(" "+ ( "."+ "Bank" ).toLowerCase(Locale.ENGLISH) +" ");
            cmd.append(this.bank.getValue());
        }

        if (this.flags.get("Offset")) {
            cmd.append(" "+ ( "."+ "Offset" ).toLowerCase(Locale.ENGLISH) +" ");
            cmd.append(this.offset);
        }

        if (this.flags.get("Length")) {
            cmd.append(" "+ ( "."+ "Length" ).toLowerCase(Locale.ENGLISH) +" ");
            cmd.append(this.length);
        }

        if (this.flags.get("CriteriaIndex")) {
            cmd.append(" "+ ( "."+ "CriteriaIndex" ).toLowerCase(Locale.ENGLISH) +" ");
            cmd.append(this.criteriaIndex);
        }
        return cmd.toString();
    }
}
