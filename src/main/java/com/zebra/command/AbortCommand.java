/*
 * Builds the abort command, which carries no parameters: parse reads nothing from its input and
 * toCommandString always returns the lower-cased word abort.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AbortCommand extends Command {

	private Map<String, Boolean> presence;
	
	
	
	public AbortCommand() {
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
		stringBuilder.append("abort".toLowerCase(Locale.ENGLISH));
		
		return stringBuilder.toString();
	}
	
}
