/*
 * Represents setstarttrigger with six optional parameters: four bare flags, a TriggerState for
 * TriggerType and a long StartDelay. parse detects each one in the text before the first comma and
 * marks the presence map. toCommandString writes the marked parameters in declaration order, and
 * writes each flag only when its boolean is also true.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

 public class SetStartTriggerCommand extends Command {

	private boolean startOnHandHeldTrigger;
	private boolean ignoreHandHeldTrigger;
	private TriggerState triggerType;
	private long startDelay;
	private boolean repeat;
	private boolean noRepeat;

	// Which parameters have been given a value
	private Map<String, Boolean> presence = new HashMap<>();

	{
		presence.put("StartOnHandHeldTrigger", false);
		presence.put("IgnoreHandHeldTrigger", false);
		presence.put("TriggerType", false);
		presence.put("StartDelay", false);
		presence.put("Repeat", false);
		presence.put("NoRepeat", false);
	}

	@Override
	public void parse(String command) {
		String[] temps = command.split(",")[0].split("\\.");

		if(ParamUtil.containsPrefix(temps, "StartOnHandHeldTrigger")) {
			presence.put("StartOnHandHeldTrigger", true);
			startOnHandHeldTrigger = true;
		} else {
			startOnHandHeldTrigger = false;
		}

		if(ParamUtil.containsPrefix(temps, "IgnoreHandHeldTrigger")) {
			presence.put("IgnoreHandHeldTrigger", true);
			ignoreHandHeldTrigger = true;
		} else {
			ignoreHandHeldTrigger = false;
		}

		// TriggerType is converted through TriggerState.fromValue and written back with getValue,
		// so the emitted text comes from the enum, not the raw input.
		String triggerTypeTmp = ParamUtil.findValue(temps, "TriggerType");
		if(!ParamUtil.isBlank(triggerTypeTmp)) {
			triggerType = TriggerState.fromValue(triggerTypeTmp);
			presence.put("TriggerType", true);
		}

		String startDelayTmp = ParamUtil.findValue(temps, "StartDelay");
		if(!ParamUtil.isBlank(startDelayTmp)) {
			// StartDelay is parsed as a long with an empty format argument; if it is absent, the
			// previous delay and its flag are kept.
			startDelay = (long)ParamUtil.parseValue(startDelayTmp, "long", "");
			presence.put("StartDelay", true);
		}

		// Repeat and NoRepeat are checked independently, so one command can flag both, and both
		// are then written.
		if(ParamUtil.containsPrefix(temps, "Repeat")) {
			presence.put("Repeat", true);
			repeat = true;
		} else {
			repeat = false;
		}

		if(ParamUtil.containsPrefix(temps, "NoRepeat")) {
			presence.put("NoRepeat", true);
			noRepeat = true;
		} else {
			noRepeat = false;
		}
	}

	@Override
	public String toCommandString() {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("SetStartTrigger".toLowerCase(Locale.ENGLISH));
		if(presence.get("StartOnHandHeldTrigger") && startOnHandHeldTrigger) {
			stringBuilder.append(" ");
			stringBuilder.append(".StartOnHandHeldTrigger".toLowerCase(Locale.ENGLISH));
		}
		if(presence.get("IgnoreHandHeldTrigger") && ignoreHandHeldTrigger) {
			stringBuilder.append(" ");
			stringBuilder.append(".IgnoreHandHeldTrigger".toLowerCase(Locale.ENGLISH));
		}
		if(presence.get("TriggerType")) {
			stringBuilder.append(" ");
			stringBuilder.append(".TriggerType".toLowerCase(Locale.ENGLISH));
			stringBuilder.append(" ");
			// Relies on triggerType having been assigned whenever its flag is true; parse assigns
			// both in the same step.
			stringBuilder.append(triggerType.getValue());
		}
		if(presence.get("StartDelay")) {
			stringBuilder.append(" ");
			stringBuilder.append(".StartDelay".toLowerCase(Locale.ENGLISH));
			stringBuilder.append(" ");
			stringBuilder.append(startDelay);
		}
		if(presence.get("Repeat") && repeat) {
			stringBuilder.append(" ");
			stringBuilder.append(".Repeat".toLowerCase(Locale.ENGLISH));
		}
		if(presence.get("NoRepeat") && noRepeat) {
			stringBuilder.append(" ");
			stringBuilder.append(".NoRepeat".toLowerCase(Locale.ENGLISH));
		}

		return stringBuilder.toString();
	}

}
