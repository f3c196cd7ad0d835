package com.zebra.command;

// Specifies the notification parameters available when listening for an Start Operation
public class StartOperation extends NotificationEvent {
    /**
     * The response text is ignored; every call returns a new event with no fields.
     */
    public static StartOperation parse(String response) {
        String[] parts = response.split(",", -1);
        // special case: The response has no details
        return new StartOperation();
    }
}
