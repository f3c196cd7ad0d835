/*
 * Base for label-position indexes: subclasses supply a ResponseType; getMessageType gives
 * METADATA.
 */
package com.zebra.command;

public abstract class ResponseIndex implements Response {

    public abstract ResponseType getKind();

    @Override
    public MessageKind getMessageType() {
        return MessageKind.METADATA;
    }
}
