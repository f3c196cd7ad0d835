/*
 * Base for parsed replies: subclasses name their ResponseType, and all report RESPONSE_MSG.
 */
package com.zebra.command;

public abstract class ResponseMessage implements Response {
    public abstract ResponseType getKind();

    @Override
    public MessageKind getMessageType() {
        return MessageKind.RESPONSE_MSG;
    }
}
