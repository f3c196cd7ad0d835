/*
 * Tells whether a reader message is a command, metadata, response or notification.
 */
package com.zebra.command;

public enum MessageKind {
    COMMAND,
    METADATA,
    RESPONSE_MSG,
    NOTIFICATION
}
