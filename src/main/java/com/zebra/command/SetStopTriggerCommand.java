/*
 * Represents setstoptrigger with fifteen optional parameters: hand-held trigger flags, a
 * TriggerType, and four stop conditions (tag count, timeout, inventory count, access count), each
 * with an enable flag, a disable flag and a numeric limit. parse reads them from the text before
 * the first comma into fields plus a presence map, and toCommandString writes them back in that
 * same fixed order. Flags appear only when they are both present and true, and valued parameters
 * appear whenever they are present.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

 public class SetStopTriggerCommand extends Command {

	private boolean stopOnHandHeldTrigger;
	private boolean ignoreHandHeldTrigger;
	private TriggerState triggerType;
	private boolean enableStopOnTagCount;
	private boolean disableStopOnTagCount;
	private long stopTagCount;
	private boolean enableStopOnTimeout;
	private boolean disableStopOnTimeout;
	private long stopTimeout;
	private boolean enableStopOnInventoryCount;
	private boolean disableStopOnInventoryCount;
	private long stopInventoryCount;
	private boolean enableStopOnAccessCount;
	private boolean disableStopOnAccessCount;
	/**
	 * The access count is an int while the other three limits are long, and parse casts to match.
	 */
	private int stopAccessCount;
	// Which parameters have been given a value
	private Map<String, Boolean> presence;

	/**
	 * Seeding every key to false is required because toCommandString unboxes each lookup; a key
	 * left out of this list would throw NullPointerException on the first render.
	 */
	public SetStopTriggerCommand() {
		this.presence = new HashMap<>();

		presence.put("StopOnHandHeldTrigger", false);
		presence.put("IgnoreHandHeldTrigger", false);
		presence.put("TriggerType", false);
		// Key spellings such as EnableStopOntagcount, DisableStoponInventoryCount and
		// enableStopOnAccessCount differ in case and must be copied exactly into parse and
		// toCommandString. The output is lower-cased, so the spelling matters only for the map and
		// the strings passed to ParamUtil.
		presence.put("EnableStopOntagcount", false);
		presence.put("DisableStopOntagcount", false);
		presence.put("StopTagCount", false);
		presence.put("EnableStopOnTimeout", false);
		presence.put("DisableStopOnTimeout", false);
		presence.put("StopTimeout", false);
		presence.put("EnableStopOnInventoryCount", false);
		presence.put("DisableStoponInventoryCount", false);
		presence.put("StopInventoryCount", false);
		presence.put("enableStopOnAccessCount", false);
		presence.put("DisableStopOnAccessCount", false);
		presence.put("StopAccessCount", false);
	}

	@Override
	public void parse(String command) {
		// Only text before the first comma is considered, split on dots into the pieces used by
		// every check below.
		String[] temps = command.split(",")[0].split("\\.");

		// Each flag is set true when found and reset to false otherwise. Its presence entry is
		// only ever raised, so a flag from an earlier parse stays present but is suppressed by the
		// false boolean.
		if(ParamUtil.containsPrefix(temps, "StopOnHandHeldTrigger")) {
			presence.put("StopOnHandHeldTrigger", true);
			stopOnHandHeldTrigger = true;
		} else {
			stopOnHandHeldTrigger = false;
		}
		
		if(ParamUtil.containsPrefix(temps, "IgnoreHandHeldTrigger")) {
			presence.put("IgnoreHandHeldTrigger", true);
			ignoreHandHeldTrigger = true;
		} else {
			ignoreHandHeldTrigger = false;
		}
		
		String triggerTypeTmp = ParamUtil.findValue(temps, "TriggerType");
		if(!ParamUtil.isBlank(triggerTypeTmp)) {
			// fromValue maps the raw text to a TriggerState, which toCommandString later writes
			// back through getValue.
			triggerType = TriggerState.fromValue(triggerTypeTmp);
			presence.put("TriggerType", true);
		}
		
		if(ParamUtil.containsPrefix(temps, "EnableStopOntagcount")) {
			presence.put("EnableStopOntagcount", true);
			enableStopOnTagCount = true;
		} else {
			enableStopOnTagCount = false;
		}
		
		if(ParamUtil.containsPrefix(temps, "DisableStopOntagcount")) {
			presence.put("DisableStopOntagcount", true);
			disableStopOnTagCount = true;
		} else {
			disableStopOnTagCount = false;
		}
		
		String stopTagCountTmp = ParamUtil.findValue(temps, "StopTagCount");
		if(!ParamUtil.isBlank(stopTagCountTmp)) {
			// A blank limit is skipped, leaving any earlier limit and its flag unchanged.
			stopTagCount = (long)ParamUtil.parseValue(stopTagCountTmp, "long", "");
			presence.put("StopTagCount", true);
		}
		
		if(ParamUtil.containsPrefix(temps, "EnableStopOnTimeout")) {
			presence.put("EnableStopOnTimeout", true);
			enableStopOnTimeout = true;
		} else {
			enableStopOnTimeout = false;
		}
		
		if(ParamUtil.containsPrefix(temps, "DisableStopOnTimeout")) {
			presence.put("DisableStopOnTimeout", true);
			disableStopOnTimeout = true;
		} else {
			disableStopOnTimeout = false;
		}
		
		String stopTimeoutTmp = ParamUtil.findValue(temps, "StopTimeout");
		if(!ParamUtil.isBlank(stopTimeoutTmp)) {
			stopTimeout = (long)ParamUtil.parseValue(stopTimeoutTmp, "long", "");
			presence.put("StopTimeout", true);
		}
		
		if(ParamUtil.containsPrefix(temps, "EnableStopOnInventoryCount")) {
			presence.put("EnableStopOnInventoryCount", true);
			enableStopOnInventoryCount = true;
		} else {
			enableStopOnInventoryCount = false;
		}
		
		if(ParamUtil.containsPrefix(temps, "DisableStoponInventoryCount")) {
			presence.put("DisableStoponInventoryCount", true);
			disableStopOnInventoryCount = true;
		} else {
			disableStopOnInventoryCount = false;
		}
		
		String stopInventoryCountTmp = ParamUtil.findValue(temps, "StopInventoryCount");
		if(!ParamUtil.isBlank(stopInventoryCountTmp)) {
			stopInventoryCount = (long)ParamUtil.parseValue(stopInventoryCountTmp, "long", "");
			presence.put("StopInventoryCount", true);
		}
		
		if(ParamUtil.containsPrefix(temps, "enableStopOnAccessCount")) {
			presence.put("enableStopOnAccessCount", true);
			enableStopOnAccessCount = true;
		} else {
			enableStopOnAccessCount = false;
		}
		
		if(ParamUtil.containsPrefix(temps, "DisableStopOnAccessCount")) {
			presence.put("DisableStopOnAccessCount", true);
			disableStopOnAccessCount = true;
		} else {
			disableStopOnAccessCount = false;
		}
		
		String stopAccessCountTmp = ParamUtil.findValue(temps, "StopAccessCount");
		if(!ParamUtil.isBlank(stopAccessCountTmp)) {
			// Unlike the other limits, this one goes through the int parse type, matching its int
			// field.
			stopAccessCount = (int)ParamUtil.parseValue(stopAccessCountTmp, "int", "");
			presence.put("StopAccessCount", true);
		}
		
	}

	@Override
	public String toCommandString() {
		StringBuilder stringBuilder = new StringBuilder();

		// The command word and parameter names are lower-cased with Locale.ENGLISH, so the result
		// does not depend on the default locale.
		stringBuilder.append("SetStopTrigger".toLowerCase(Locale.ENGLISH));
		// Output follows this fixed order regardless of input order. For example, input
		// ".StopTimeout 500 .EnableStopOnTimeout" renders "setstoptrigger .enablestopontimeout
		// .stoptimeout 500".
		if(presence.get("StopOnHandHeldTrigger") && stopOnHandHeldTrigger) {
			stringBuilder.append(" ");
			stringBuilder.append(".StopOnHandHeldTrigger".toLowerCase(Locale.ENGLISH));
		}
		if(presence.get("IgnoreHandHeldTrigger") && ignoreHandHeldTrigger) {
			stringBuilder.append(" ");
			stringBuilder.append(".IgnoreHandHeldTrigger".toLowerCase(Locale.ENGLISH));
		}
		if(presence.get("TriggerType")) {
			stringBuilder.append(" ");
			stringBuilder.append(".TriggerType".toLowerCase(Locale.ENGLISH));
			stringBuilder.append(" ");
			// Assumes triggerType was assigned when its flag was raised, which parse does in one
			// step.
			stringBuilder.append(triggerType.getValue());
		}
		// If both the enable and the disable flag of a group are set, both are written, enable
		// first.
		if(presence.get("EnableStopOntagcount") && enableStopOnTagCount) {
			stringBuilder.append(" ");
			stringBuilder.append(".EnableStopOntagcount".toLowerCase(Locale.ENGLISH));
		}
		if(presence.get("DisableStopOntagcount") && disableStopOnTagCount) {
			stringBuilder.append(" ");
			stringBuilder.append(".DisableStopOntagcount".toLowerCase(Locale.ENGLISH));
		}
		if(presence.get("StopTagCount")) {
			stringBuilder.append(" ");
			stringBuilder.append(".StopTagCount".toLowerCase(Locale.ENGLISH));
			stringBuilder.append(" ");
			stringBuilder.append(stopTagCount);
		}
		if(presence.get("EnableStopOnTimeout") && enableStopOnTimeout) {
			stringBuilder.append(" ");
			stringBuilder.append(".EnableStopOnTimeout".toLowerCase(Locale.ENGLISH));
		}
		if(presence.get("DisableStopOnTimeout") && disableStopOnTimeout) {
			stringBuilder.append(" ");
			stringBuilder.append(".DisableStopOnTimeout".toLowerCase(Locale.ENGLISH));
		}
		if(presence.get("StopTimeout")) {
			stringBuilder.append(" ");
			stringBuilder.append(".StopTimeout".toLowerCase(Locale.ENGLISH));
			stringBuilder.append(" ");
			stringBuilder.append(stopTimeout);
		}
		if(presence.get("EnableStopOnInventoryCount") && enableStopOnInventoryCount) {
			stringBuilder.append(" ");
			stringBuilder.append(".EnableStopOnInventoryCount".toLowerCase(Locale.ENGLISH));
		}
		if(presence.get("DisableStoponInventoryCount") && disableStopOnInventoryCount) {
			stringBuilder.append(" ");
			stringBuilder.append(".DisableStoponInventoryCount".toLowerCase(Locale.ENGLISH));
		}
		if(presence.get("StopInventoryCount")) {
			stringBuilder.append(" ");
			stringBuilder.append(".StopInventoryCount".toLowerCase(Locale.ENGLISH));
			stringBuilder.append(" ");
			stringBuilder.append(stopInventoryCount);
		}
		if(presence.get("enableStopOnAccessCount") && enableStopOnAccessCount) {
			stringBuilder.append(" ");
			stringBuilder.append(".enableStopOnAccessCount".toLowerCase(Locale.ENGLISH));
		}
		if(presence.get("DisableStopOnAccessCount") && disableStopOnAccessCount) {
			stringBuilder.append(" ");
			stringBuilder.append(".DisableStopOnAccessCount".toLowerCase(Locale.ENGLISH));
		}
		// Appended as a plain decimal int, the same way the long limits are.
		if(presence.get("StopAccessCount")) {
			stringBuilder.append(" ");
			stringBuilder.append(".StopAccessCount".toLowerCase(Locale.ENGLISH));
			stringBuilder.append(" ");
			stringBuilder.append(stopAccessCount);
		}
		return stringBuilder.toString();
	}

}
