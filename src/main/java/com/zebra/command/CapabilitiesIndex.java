/*
 * Finds the zero-based positions of the "Name:" and "Value:" label tokens in a comma-separated
 * capabilities reply; a label not present as a whole token leaves its field at -1.
 */
package com.zebra.command;

import java.util.Arrays;
import java.util.List;

class CapabilitiesIndex extends ResponseIndex {

    public int nameIndex = -1;
    public int valueIndex = -1;

    @Override
    public ResponseType getKind() {
        return ResponseType.CAPABILITIES;
    }

    public static CapabilitiesIndex parse(String response) {
        CapabilitiesIndex result = new CapabilitiesIndex();
        String[] parts = response.split(",");

        List<String> rspList = Arrays.asList(parts);
        if (response.contains("Name:"))
            result.nameIndex = rspList.indexOf("Name:");

        if (response.contains("Value:"))
            result.valueIndex = rspList.indexOf("Value:");

        return result;
    }
}
