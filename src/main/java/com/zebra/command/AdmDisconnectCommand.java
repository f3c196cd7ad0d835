/*
 * Represents the admdisconnect command, which has no parameters: parse ignores its input and
 * toCommandString returns only the lower-cased command word, so every instance renders the same
 * text.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdmDisconnectCommand extends Command {

	private Map<String, Boolean> presence;
	
	
	
	public AdmDisconnectCommand() {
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
		stringBuilder.append("admdisconnect".toLowerCase(Locale.ENGLISH));
		return stringBuilder.toString();
	}
	
}
