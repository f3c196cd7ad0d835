package com.zebra.command;

import java.util.Locale;

/** Defines methods that provide common parsing utilities for commands and responses including
 * converting command-string to Command object, response string to Response object and
 * converting command-and-config values to command-string to be passed on to the reader.
 */
public class CommandCodec {

    /** Parses message string to response object
     *
     * @param commandString command string to be parsed
     * @return parsed {@link Response} object
     */
    public static Response parse(String commandString, ResponseIndex index){
        // Blank input is rejected before any header parsing.
        if( ParamUtil.isBlank(commandString)){
            throw new IllegalArgumentException("Mesage String cannot be null");
        }
        Response res = null;
        try {
            ParsedMessage result = parseHeader(commandString);
            // Every exception, including the one for UNKNOWN, is wrapped in a RuntimeException
            // below.
            switch (result.type) {
                case METADATA: {
                    res = ResponseDispatcher.selectIndex(result.payload, commandString);
                    break;
                }
                case DATA: {
                    res = ResponseParser.parse(commandString, index);
                    break;
                }
                case GET_SETTINGS: {
                    // For GET_SETTINGS the command object itself is the response; it is null when
                    // the factory does not know the payload name.
                    Command command = CommandFactory.create(result.payload);
                    if (command != null) {
                        command.parse(commandString);
                    }
                    res = command;
                    break;
                }
                case NOTIFY: {
                    res = NotifyResponse.create(result.payload, commandString);
                    break;
                }
                case STATUS: {
                    res = StatusResponse.parse(commandString);
                    break;
                }
                case UNKNOWN:
                    throw new Exception("Incorrect Message Format");

                default:
                    break;
            }
        }catch (Exception e) {
            throw new RuntimeException("Error in parsing", e);
        }
        return res;
    }

    /** Calculates message payload and message type based on input command string
     *
     * @param commandString command string to be parsed
     * @return parsed {@link ParsedMessage} object
     */
    private static ParsedMessage parseHeader(String commandString) {
        // Classifies by prefix: "Command" lines are settings if they contain ".noexec", metadata
        // with more than two comma fields, else status; "Notification" lines are notifications;
        // anything else with a comma is data.
        ParsedMessage result = new ParsedMessage();
        try {
            if (commandString.startsWith("Command")) {//command Response
                if (commandString.indexOf(".noexec") != -1) {//Get Command setting
                    result.type = MessageType.GET_SETTINGS;
                    String[] tokens = commandString.split(",")[0].split(":");
                    // For "Command:read .noexec,..." the payload is "read", the text after the
                    // colon up to the first space.
                    result.payload = tokens[1].split(" ")[0];
                } else {
                    if (commandString.split(",").length > 2) {
                        result.type = MessageType.METADATA;
                        String[] tokens = commandString.split(",")[0].split(":");
                        // Throws ArrayIndexOutOfBoundsException when the first field has no colon;
                        // parse wraps it.
                        result.payload = tokens[1];
                    } else {
                        result.type = MessageType.STATUS;
                        String[] tokens = commandString.split(",")[0].split(":");
                        result.payload = tokens[1];
                    }
                }
            } else if (commandString.startsWith("Notification")) {
                result.type = MessageType.NOTIFY;
                String[] tokens = commandString.split(",")[0].split(":");
                result.payload = tokens[1];
            } else {
                result.type = (commandString.indexOf(",") != -1) ? MessageType.DATA : MessageType.UNKNOWN;
            }
            return result;
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Creates command string from CommandType and ConfigMode
     *
     * @param commandType command to be called
     * @param configMode  config mode for the command
     * @return formatted command string
     */
    public static String format(CommandType commandType, ConfigMode configMode) {
        if (commandType == null || configMode == null) {
            throw new IllegalArgumentException("The argument cannot be null");
        }
        if(CommandType.NON_CONFIG == commandType){
            throw new IllegalArgumentException("COMMAND_TYPE.NON_CONFIG is not allowed for this call");
        }

        String commandStr = commandType.toString();
        StringBuilder cmd = new StringBuilder();

        // Strips up to the first underscore of the enum name, so a constant named X_READ yields
        // "read .noexec".
        String commandName = commandStr.substring(commandStr.indexOf("_")+1);
        cmd.append(commandName.toLowerCase(Locale.ENGLISH) + " .noexec");
        if (ConfigMode.DEFAULT == configMode) {
            cmd.append(" .defaults");
        }
        // Each command string is terminated by a newline before being sent.
        return (cmd.toString() + "\n");
    }



    /**
     * Creates command string from command object
     *
     * @param command input command object to be formatted
     * @return formatted command string
     */
    public static String format(Command command){
        if (command == null) {
            throw new NullPointerException("Command argument cannot be null");
        }
        return (command.toCommandString() + "\n");
    }
}
