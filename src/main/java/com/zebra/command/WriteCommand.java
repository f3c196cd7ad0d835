/*
 * Models the write command: a memory bank, offset, hex data and hex access password, plus a
 * block-write flag and a criteria index. It also holds a TagReportFilter and a PowerSelectOptions,
 * each of which parses its own parameters from the full command. toCommandString writes the
 * command word, then the filter's and access spec's parameter text, then this class's own marked
 * parameters in a fixed order.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WriteCommand extends Command {

    /**
     * accessSpec and selector are public and replaced on every parse; toCommandString skips either
     * one when it is null.
     */
    public PowerSelectOptions accessSpec; 
    private long password;
    private Bank bank;
    private short offset;
    private byte[] data;
    private boolean doBlockWrite;
    private short criteriaIndex; 
    public TagReportFilter  selector;
    
    // Which parameters have been given a value
    private Map<String, Boolean> presence = new HashMap<>();

    {
    	 presence.put("Password", false);
         presence.put("Bank", false);
         presence.put("Offset", false);
         presence.put("Data", false);
         presence.put("DoBlockWrite", false);
         presence.put("CriteriaIndex", false);
    }

    @Override
    public void parse(String command) {
        // Only the part before the first comma feeds this class's own parameters, while selector
        // and accessSpec below receive the whole command.
        String[] temps = command.split(",")[0].split("\\.");
        
        selector = new TagReportFilter();
        selector.parseParams(command);
        this.accessSpec = new PowerSelectOptions(); 
        accessSpec.parseParams(command);
        String passwordTmp = ParamUtil.findValue(temps, "Password");
        if(!ParamUtil.isBlank(passwordTmp)) {
            password = (long)ParamUtil.parseValue(passwordTmp, "long", "Hex");
            presence.put("Password", true);
        }
        
        String bankTmp = ParamUtil.findValue(temps, "Bank");
        if(!ParamUtil.isBlank(bankTmp)) {
            // Bank text goes through Bank.fromValue and is written back with getValue.
            bank = Bank.fromValue(bankTmp);
            presence.put("Bank", true);
        }
        
        String offsetTmp = ParamUtil.findValue(temps, "Offset");
        if(!ParamUtil.isBlank(offsetTmp)) {
            offset = (short)ParamUtil.parseValue(offsetTmp, "short", "");
            presence.put("Offset", true);
        }
        
        String dataTmp = ParamUtil.findValue(temps, "Data");
        if(!ParamUtil.isBlank(dataTmp)) {
            // Data is decoded with the Hex format into bytes and re-encoded with convertBytes when
            // rendered, so its text in the output comes from convertBytes, not from the input.
            data = (byte[])ParamUtil.decodeBytes(dataTmp, "byteArray", "Hex");
            presence.put("Data", true);
        }
        
        // DoBlockWrite is a bare flag: it is cleared when absent and written only when both
        // present and true.
        if(ParamUtil.containsPrefix(temps, "DoBlockWrite")) {
            presence.put("DoBlockWrite", true);
            doBlockWrite = true;
        } else {
            doBlockWrite = false;
        }
        
        String criteriaIndexTmp = ParamUtil.findValue(temps, "CriteriaIndex");
        if(!ParamUtil.isBlank(criteriaIndexTmp)) {
            criteriaIndex = (short)ParamUtil.parseValue(criteriaIndexTmp, "short", "");
            presence.put("CriteriaIndex", true);
        }
    }

    @Override
    public String toCommandString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("Write".toLowerCase(Locale.ENGLISH));
        // Filter and access-spec text is appended directly after the command word, with no space
        // added here.
        if(this.selector!=null) {
			stringBuilder.append(this.selector.toParameterString());
		}
        if(this.accessSpec != null) {
            stringBuilder.append(this.accessSpec.toParameterString());
        }
        
        if(presence.get("Password")) {
            stringBuilder.append(" ");
            stringBuilder.append(".Password".toLowerCase(Locale.ENGLISH));
            stringBuilder.append(" ");
            
            // %02X writes uppercase hex with at least two digits, e.g. 5 becomes 05 and 6699
            // becomes 1A2B; extra leading zeros are not kept, so 0x00001234 is written as 1234.
            String passwordStr = String.format("%02X", password);
            
            stringBuilder.append(passwordStr);
        }
        
        if(presence.get("Bank")) {
            stringBuilder.append(" ");
            stringBuilder.append(".Bank".toLowerCase(Locale.ENGLISH));
            stringBuilder.append(" ");
            stringBuilder.append(bank.getValue());
        }
        
        if(presence.get("Offset")) {
            stringBuilder.append(" ");
            stringBuilder.append(".Offset".toLowerCase(Locale.ENGLISH));
            stringBuilder.append(" ");
            // Offset and criteria index are shorts, appended as signed decimal numbers.
            stringBuilder.append(offset);
        }
        if(presence.get("Data")) {
            stringBuilder.append(" ");
            stringBuilder.append(".Data".toLowerCase(Locale.ENGLISH));
            stringBuilder.append(" ");
            
            String dataStr = (String) ParamUtil.convertBytes(data, "byteArray", "Hex");
            stringBuilder.append(dataStr);
        }
        
        if(presence.get("DoBlockWrite") && doBlockWrite) {
            stringBuilder.append(" ");
            stringBuilder.append(".DoBlockWrite".toLowerCase(Locale.ENGLISH));
        }

        if(presence.get("CriteriaIndex")) {
            stringBuilder.append(" ");
            stringBuilder.append(".CriteriaIndex".toLowerCase(Locale.ENGLISH));
            stringBuilder.append(" ");
            stringBuilder.append(criteriaIndex);
        }

        return stringBuilder.toString();
    }

}
