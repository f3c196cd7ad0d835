package com.zebra.command;

// Specifies the notification parameters available when listening for a Trigger Event
public class TriggerEvent extends NotificationEvent {
    /**
     * Null when TriggerValue is blank or is not 0 or 1.
     */
    public TriggerState triggerValue;

    public static TriggerEvent parse(String response) {
        String[] parts = response.split(",", -1);
        TriggerEvent result = new TriggerEvent();
        String triggerValue = ParamUtil.findColonValue(parts, "TriggerValue");
        if (!ParamUtil.isBlank(triggerValue)) {
            result.triggerValue = TriggerState.fromValue(triggerValue);
        }
        return result;
    }
}
