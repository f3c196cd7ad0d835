/*
 * Holds the optional password for an admconnect command. parse fills it from the command text and
 * raises its presence flag, and toCommandString writes "admconnect .password <value>" only when
 * that flag is set.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdmConnectCommand extends Command {

	private String password;

	// Which parameters have been given a value
	private Map<String, Boolean> presence = new HashMap<>();

	{
		presence.put("Password", false);
	}

	@Override
	public void parse(String command) {
		// Only text before the first comma counts; it is split on dots, so "admconnect .Password
		// abc" yields the pieces searched for Password.
		String[] temps = command.split(",")[0].split("\\.");

		String passwordTmp = ParamUtil.findValue(temps, "Password");
		// A blank value changes nothing, so a password from an earlier parse stays in place.
		if(!ParamUtil.isBlank(passwordTmp)) {
			this.password = passwordTmp;
			presence.put("Password", true);
		}
	}

	@Override
	public String toCommandString() {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("admconnect".toLowerCase(Locale.ENGLISH));
		if(presence.get("Password")) {
			stringBuilder.append(" ");
			stringBuilder.append(".Password".toLowerCase(Locale.ENGLISH));
			stringBuilder.append(" ");
			stringBuilder.append(this.password);
		}

		return stringBuilder.toString();
	}

}
