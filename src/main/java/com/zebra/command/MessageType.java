package com.zebra.command;

/**
 * Message categories; UNKNOWN is the entry for messages matching none of the others.
 */
enum MessageType
{
    GET_SETTINGS,
    METADATA,
    DATA,
    NOTIFY,
    STATUS,
    UNKNOWN
}
