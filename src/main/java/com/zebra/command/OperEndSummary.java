/*
 * Parses an operation summary notification, reading the TotalTimeuS, TotalTags and TotalRounds
 * values by label from the reply's comma-separated fields through ParamUtil. A blank or missing
 * value leaves its field at 0.
 */
package com.zebra.command;

// Specifies the notification parameters available when listening for a Oper End Summary
public class OperEndSummary extends NotificationEvent {
    public long totalTimeUs;
    public int totalTags;
    public int totalRounds;

    public static OperEndSummary parse(String response) {
        String[] parts = response.split(",", -1);
        OperEndSummary result = new OperEndSummary();
        String timeMicro = ParamUtil.findColonValue(parts, "TotalTimeuS");
        if (!ParamUtil.isBlank(timeMicro)) {
            // The time is parsed as a long rather than an int, so values above 2147483647 still
            // fit.
            result.totalTimeUs = (Long) ParamUtil.parseValue(timeMicro, "long", "");
        }
        String totalTags = ParamUtil.findColonValue(parts, "TotalTags");
        if (!ParamUtil.isBlank(totalTags)) {
            result.totalTags = (Integer) ParamUtil.parseValue(totalTags, "int", "");
        }
        String totalRounds = ParamUtil.findColonValue(parts, "TotalRounds");
        if (!ParamUtil.isBlank(totalRounds)) {
            result.totalRounds = (Integer) ParamUtil.parseValue(totalRounds, "int", "");
        }
        return result;
    }
}
