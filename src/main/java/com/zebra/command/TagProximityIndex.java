/*
 * Stores the zero-based position of the "Proximitypercent:" token in a comma-separated reply, or
 * -1 when no token equals it exactly; the match needs the lower-case "p".
 */
package com.zebra.command;

import java.util.Arrays;
import java.util.List;

class TagProximityIndex extends ResponseIndex {

    public int proximityPercentIndex = -1;

    @Override
    public ResponseType getKind() {
        return ResponseType.TAGPROXIMITYPERCENT;
    }

    public static TagProximityIndex parse(String response) {
        TagProximityIndex result = new TagProximityIndex();
        String[] parts = response.split(",");

        List<String> rspList = Arrays.asList(parts);
        if (response.contains("Proximitypercent:"))
            result.proximityPercentIndex = rspList.indexOf("Proximitypercent:");

        return result;
    }
}
