/*
 * Represents the inventory command, whose only parameters belong to a TagReportFilter and a
 * PowerSelectOptions; parsing and writing those parameters are delegated to the two objects.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Inventory extends Command {
    public TagReportFilter filter;

    public PowerSelectOptions selection;

    private Map<String, Boolean> flags;

    public Inventory() {
        flags = new HashMap<String, Boolean>();
    }

    @Override
    public void parse(String command) {
        command.split(",")[0].split("\\.");
        // parse replaces both objects each time and passes each of them the whole command. Before
        // any parse both are null, and toCommandString writes only "inventory".
        filter = new TagReportFilter();
        filter.parseParams(command);
        selection = new PowerSelectOptions();
        selection.parseParams(command);
    }

    @Override
    public String toCommandString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Inventory".toLowerCase(Locale.ENGLISH));
        if (filter != null) {
            builder.append(filter.toParameterString());
        }
        if (selection != null) {
            builder.append(selection.toParameterString());
        }
        return builder.toString();
    }
}
