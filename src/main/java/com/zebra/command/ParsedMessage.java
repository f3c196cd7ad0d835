package com.zebra.command;

/**
 * A message type paired with its raw payload text.
 */
class ParsedMessage {
    MessageType type;
    String payload;
}
