/*
 * Carries the new password, its repeat and the old password for an admpassword command. parse
 * fills each from the command text and flags it in the presence map. toCommandString writes only
 * flagged parameters, always in the order password, reenter, oldpassword, whatever order the input
 * used.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdmPasswordCommand extends Command {

	private String password;
	private String reEnter;
	private String oldPassword;

	// Which parameters have been given a value
	private Map<String, Boolean> presence = new HashMap<>();

	{
		presence.put("Password", false);
		presence.put("ReEnter", false);
		presence.put("OldPassword", false);
	}

	@Override
	public void parse(String command) {
		// Pieces come only from the text before the first comma, split on dots; each of the three
		// lookups below scans this same array.
		String[] temps = command.split(",")[0].split("\\.");

		String passwordTmp = ParamUtil.findValue(temps, "Password");
		// A blank value is skipped, so a value from an earlier parse, or none, stays in place and
		// its flag is not raised.
		if(!ParamUtil.isBlank(passwordTmp)) {
			this.password = passwordTmp;
			presence.put("Password", true);
		}

		String reEnterTmp = ParamUtil.findValue(temps, "ReEnter");
		if(!ParamUtil.isBlank(reEnterTmp)) {
			this.reEnter = reEnterTmp;
			presence.put("ReEnter", true);
		}

		String oldPasswordTmp = ParamUtil.findValue(temps, "OldPassword");
		if(!ParamUtil.isBlank(oldPasswordTmp)) {
			this.oldPassword = oldPasswordTmp;
			presence.put("OldPassword", true);
		}
	}

	@Override
	public String toCommandString() {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("admpassword".toLowerCase(Locale.ENGLISH));
		if(presence.get("Password")) {
			stringBuilder.append(" ");
			stringBuilder.append(".Password".toLowerCase(Locale.ENGLISH));
			stringBuilder.append(" ");
			stringBuilder.append(this.password);
		}
		// Parameter names are lowered but values are appended exactly as stored.
		if(presence.get("ReEnter")) {
			stringBuilder.append(" ");
			stringBuilder.append(".ReEnter".toLowerCase(Locale.ENGLISH));
			stringBuilder.append(" ");
			stringBuilder.append(this.reEnter);
		}
		if(presence.get("OldPassword")) {
			stringBuilder.append(" ");
			stringBuilder.append(".OldPassword".toLowerCase(Locale.ENGLISH));
			stringBuilder.append(" ");
			stringBuilder.append(this.oldPassword);
		}

		return stringBuilder.toString();
	}

}
