package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SetAccessCriteriaCommand extends Command{
    public AccessFilters[] filterRecords;

    private Map<String, Boolean> flags = new HashMap<>();

    /** Parse Method parses the command-string to Command object
     */
    @Override
    public void parse(String commandString){
        commandString.split(",")[0].split("\\.");

        // The text before the first record marker is dropped; each later piece becomes one filter
        // record.
        String tagReportRecords[] = ParamUtil.splitBy(commandString,"\\.AccessFilterRecord");
        //Parse Array Parameters
        if(tagReportRecords != null && tagReportRecords.length > 1){
            // Two markers give three pieces and so two records.
            this.filterRecords = new AccessFilters[tagReportRecords.length-1];
            for(int i = 1; i < tagReportRecords.length; i++) {
                this.filterRecords[i-1] = new AccessFilters();
                this.filterRecords[i-1].parseParams(tagReportRecords[i]);
            }
        }
    }

    /** toCommandString Method encodes the Command object to command-string
     */
    @Override
    public String toCommandString(){
        StringBuilder cmd = new StringBuilder();
        cmd.append("SetAccessCriteria".toLowerCase(Locale.ENGLISH));

        // With no record parsed or assigned, filterRecords stays null and only the command word is
        // written.
        int length = this.filterRecords == null ? 0 : this.filterRecords.length;
        for (int i = 0; i < length; i++) {
            if (this.filterRecords[i] != null) {
                cmd.append(" " + "."+ this.filterRecords[i].toParameterString() );
            }
        }
        return cmd.toString();
    }
}
