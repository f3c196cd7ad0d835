package com.zebra.command;

/**
 * Command base class.
 */
public abstract class Command implements Response {

    @Override
    public MessageKind getMessageType() {
        return MessageKind.COMMAND;
    }


    /**
     * Parse command string and fill this instance from it.
     *
     * @param cmd Command string
     */
    public abstract void parse (String cmd);


    /**
     * Converts command instance to command string.
     *
     * @return Command string.
     */
    public abstract String toCommandString ();

}
