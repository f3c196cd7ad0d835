package com.zebra.command;

/**
 * Interface that defines the method
 * for getting the message type of a
 * notification or response received
 * from the RFID reader.
 */
public interface Response {

    /**
     * ResponseIndex and NotificationEvent return a fixed kind per class rather than reading the
     * message.
     */
    MessageKind getMessageType();
}
