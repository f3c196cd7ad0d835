package com.zebra.command;

// Specifies the notification parameters available when listening for an Stop Operation
public class StopOperation extends NotificationEvent {
    /**
     * The response text is ignored; every call returns a new event with no fields.
     */
    public static StopOperation parse(String response) {
        String[] parts = response.split(",", -1);
        // Special case: The response has no details
        return new StopOperation();
    }
}
