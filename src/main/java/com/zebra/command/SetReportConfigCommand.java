/*
 * Wraps a TagReportFilter as the setreportconfig command. parse replaces the filter with a new one
 * fed the whole command string, and toCommandString appends the filter's parameter text right
 * after the command word.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SetReportConfigCommand extends Command {

	private Map<String, Boolean> presence;
	public TagReportFilter selector;

	public SetReportConfigCommand() {
		super();
		this.presence = new HashMap<>();
	}

	@Override
	public void parse(String command) {
		String[] temps = command.split(",")[0].split("\\.");
		this.selector = new TagReportFilter();
		this.selector.parseParams(command);
	}

	@Override
	public String toCommandString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("SetReportConfig".toLowerCase(Locale.ENGLISH));
		// Before any parse, or if the public field is set to null, only the command word is
		// returned.
		if(this.selector!=null) {
			stringBuilder.append(this.selector.toParameterString());
		}
		return stringBuilder.toString();
	}

}
