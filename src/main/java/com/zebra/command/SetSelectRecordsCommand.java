/*
 * Turns a setselectrecords command into an array of SelectRecordConfig entries, one per
 * .SelectRecord section, and writes them back after the command word, each prefixed by " .".
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SetSelectRecordsCommand extends Command {

	private Map<String, Boolean> presence;
	public SelectRecordConfig[] records; 

	public SetSelectRecordsCommand() {
		super();
		this.presence = new HashMap<>();
	}

	@Override
	public void parse(String command) {
		String[] temps = command.split(",")[0].split("\\.");
		String[] paramStr = ParamUtil.splitBy(command, "\\.SelectRecord");
		// The part before the first ".SelectRecord" is the command name itself
		if(paramStr!=null && paramStr.length>1) {
			// Example: three pieces from splitBy give two records, built from pieces 1 and 2.
			// Fewer than two pieces leaves any earlier array untouched.
			records = new SelectRecordConfig[paramStr.length-1];
			for(int i=1;i<paramStr.length;i++) {
				records[i-1]=new SelectRecordConfig();
				records[i-1].parseParams(paramStr[i]);
			}
		}
	}

	@Override
	public String toCommandString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("SetSelectRecords".toLowerCase(Locale.ENGLISH));
		int recordCount = records == null ? 0 : records.length;
		for(int i=0;i<recordCount;i++) {
			// Null slots, possible when the public array is assigned directly, are skipped rather
			// than rendered.
			if(records[i]!=null) {
				stringBuilder.append(" ." + records[i].toParameterString());
			}
		}
		return stringBuilder.toString();
	}

}
