/*
 * Represents the admlistconnections command, which takes no parameters: parse uses nothing from
 * its input and toCommandString returns only the lower-cased command word for every instance.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdmListConnectionsCommand extends Command {

	private Map<String, Boolean> presence;
	
	
	
	public AdmListConnectionsCommand() {
		super();
		this.presence = new HashMap<>();
	}

	@Override
	public void parse(String command) {
		String[] temps = command.split(",")[0].split("\\.");
	
	}

	@Override
	public String toCommandString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("admlistconnections".toLowerCase(Locale.ENGLISH));
		return stringBuilder.toString();
	}
	
}
