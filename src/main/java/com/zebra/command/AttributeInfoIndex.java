/*
 * Records where each attribute-info label sits in a comma-separated reader reply. parse splits the
 * reply once and, for each label, stores the zero-based position of the token equal to it, so
 * "AttNum:,5,Type:,x" gives attNumIndex 0 and typeIndex 2.
 */
package com.zebra.command;

import java.util.Arrays;
import java.util.List;

class AttributeInfoIndex extends ResponseIndex {

    public int attNumIndex = -1;
    public int typeIndex = -1;
    public int propertyValIndex = -1;
    public int lengthIndex = -1;
    public int offsetIndex = -1;
    public int valueIndex = -1;

    @Override
    public ResponseType getKind() {
        return ResponseType.ATTRIBUTEINFO;
    }

    public static AttributeInfoIndex parse(String response) {
        AttributeInfoIndex result = new AttributeInfoIndex();
        String[] parts = response.split(",");

        List<String> rspList = Arrays.asList(parts);
        // contains only gates the search; indexOf needs a whole-token match, so a label embedded
        // in a longer token still leaves the field at -1.
        if (response.contains("AttNum:"))
            result.attNumIndex = rspList.indexOf("AttNum:");

        if (response.contains("Type:"))
            result.typeIndex = rspList.indexOf("Type:");

        if (response.contains("propertyVal:"))
            result.propertyValIndex = rspList.indexOf("propertyVal:");

        if (response.contains("Length:"))
            result.lengthIndex = rspList.indexOf("Length:");

        if (response.contains("Offset:"))
            result.offsetIndex = rspList.indexOf("Offset:");

        if (response.contains("Value:"))
            result.valueIndex = rspList.indexOf("Value:");

        return result;
    }
}
