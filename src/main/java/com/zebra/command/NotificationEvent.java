/*
 * Base for parsed notifications, whose getMessageType reports NOTIFICATION unless overridden.
 */
package com.zebra.command;

// Notification Messages Body
public abstract class NotificationEvent implements Response {
    @Override
    public MessageKind getMessageType() {
        return MessageKind.NOTIFICATION;
    }
}
