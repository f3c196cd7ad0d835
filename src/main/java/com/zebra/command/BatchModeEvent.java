package com.zebra.command;

// Specifies the notification parameters available when listening for a Batch Mode Event
public class BatchModeEvent extends NotificationEvent {
    public int repeat;

    public static BatchModeEvent parse(String response) {
        // The -1 limit keeps trailing empty tokens. repeat stays 0 when the Repeat value is blank.
        String[] parts = response.split(",", -1);
        BatchModeEvent result = new BatchModeEvent();
        String repeat = ParamUtil.findColonValue(parts, "Repeat");
        if (!ParamUtil.isBlank(repeat)) {
            result.repeat = (Integer) ParamUtil.parseValue(repeat, "int", "");
        }
        return result;
    }
}
