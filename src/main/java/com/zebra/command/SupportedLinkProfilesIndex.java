/*
 * Finds where each link-profile label token sits in a comma-separated supported-link-profiles
 * reply. parse splits the reply once and, per label, stores the zero-based position of the token
 * that equals it; a label not present as a whole token leaves -1. If a label repeats, indexOf
 * keeps only its first position.
 */
package com.zebra.command;

import java.util.Arrays;
import java.util.List;

class SupportedLinkProfilesIndex extends ResponseIndex {

    public int rfModeIndex = -1;
    public int divideRatioIndex = -1;
    public int bdrIndex = -1;
    public int mIndex = -1;
    public int flmIndex = -1;
    public int pieIndex = -1;
    public int minTariIndex = -1;
    public int maxTariIndex = -1;
    public int stepTariIndex = -1;
    public int spectralMaskIndicatorIndex = -1;
    public int epcHagtcConformanceIndex = -1;
    /** No label of the reply gives these columns, so they stay -1. */
    public int tRcal = -1, tPri = -1;

    @Override
    public ResponseType getKind() {
        return ResponseType.SUPPORTEDLINKPROFILES;
    }

    public static SupportedLinkProfilesIndex parse(String response) {
        SupportedLinkProfilesIndex result = new SupportedLinkProfilesIndex();
        // split without a limit drops only trailing empty tokens, which cannot shift the position
        // of any earlier label.
        String[] parts = response.split(",");

        List<String> rspList = Arrays.asList(parts);
        if (response.contains("RFModeIndex:"))
            result.rfModeIndex = rspList.indexOf("RFModeIndex:");

        if (response.contains("DivideRatio:"))
            result.divideRatioIndex = rspList.indexOf("DivideRatio:");

        if (response.contains("BDR:"))
            result.bdrIndex = rspList.indexOf("BDR:");

        // contains("M:") is also true when only "FLM:" is present, but indexOf then finds no token
        // equal to "M:" and mIndex stays -1.
        if (response.contains("M:"))
            result.mIndex = rspList.indexOf("M:");

        if (response.contains("FLM:"))
            result.flmIndex = rspList.indexOf("FLM:");

        if (response.contains("PIE:"))
            result.pieIndex = rspList.indexOf("PIE:");

        if (response.contains("MinTari:"))
            result.minTariIndex = rspList.indexOf("MinTari:");

        if (response.contains("MaxTari:"))
            result.maxTariIndex = rspList.indexOf("MaxTari:");

        if (response.contains("StepTari:"))
            result.stepTariIndex = rspList.indexOf("StepTari:");

        if (response.contains("SpectralMaskIndicator:"))
            result.spectralMaskIndicatorIndex = rspList.indexOf("SpectralMaskIndicator:");

        if (response.contains("EPCHAGTCConformance:"))
            result.epcHagtcConformanceIndex = rspList.indexOf("EPCHAGTCConformance:");

        return result;
    }
}
