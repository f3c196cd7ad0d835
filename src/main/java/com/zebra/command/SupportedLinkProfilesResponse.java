/*
 * Reads one comma-separated line describing a link profile into typed fields. Each column position
 * comes from a SupportedLinkProfilesIndex, which ResponseDispatcher builds for
 * getsupportedlinkprofiles. Numeric columns go through ParamUtil.parseValue, and enum columns
 * through each enum's fromValue or fromCode. A column whose index is -1 or past the line's end
 * leaves its field at 0, false or null.
 */
package com.zebra.command;

/**
 *  GetAllSupportedLinkProfiles response.
 *
 *  <ul>
 *    <li> id
 *    <li> divideRatio
 *    <li> pie
 *    <li> dataRate
 *    <li> Encoding
 *    <li> tari
 *    <li> blf
 *    <li> tRcal
 *    <li> tPri
 *    <li> pulseWidth
 *    <li> usable
 *  </ul>
 *
 */
public class SupportedLinkProfilesResponse extends ResponseMessage {

    /**
     * Field names differ from the index names they are read from. profileId comes from
     * rfModeIndex, dataRate from mIndex, encoding from flmIndex, tari from minTariIndex, blf from
     * bdrIndex, pulseWidth from spectralMaskIndicatorIndex and usable from
     * epcHagtcConformanceIndex.
     */
    public byte profileId;
    public DivideRatio divideRatio;
    public int pie;
    public DataRate dataRate;
    public Encoding encoding;
    public int tari;
    public int blf;
    public int tRcal;
    public int tPri;
    public PulseWidth pulseWidth;
    public boolean usable;


    /**
     * Parse response string.
     *
     * @param line  Response string.
     * @param index Response index.
     * @return Response object.
     */
    public static SupportedLinkProfilesResponse parse (String line, ResponseIndex index) {

        SupportedLinkProfilesIndex idx = (SupportedLinkProfilesIndex) index;
        SupportedLinkProfilesResponse res = new SupportedLinkProfilesResponse();

        // The -1 limit keeps trailing empty columns, so every index below the column count stays
        // addressable.
        String[] sa = line.split(",", -1);

        if (-1 != idx.rfModeIndex && idx.rfModeIndex <  sa.length) {
            String val = sa[idx.rfModeIndex];
            if (null != val) {
                // Read with type "byte", so the profile id is held in one signed byte.
                res.profileId = (byte) ParamUtil.parseValue(val, "byte",  "");
            }
        }

        if (-1 != idx.divideRatioIndex && idx.divideRatioIndex <  sa.length) {
            String val = sa[idx.divideRatioIndex];
            if (null != val) {
                // DivideRatio is looked up with fromCode while the other enums use fromValue, so
                // this column's text must match DivideRatio's codes.
                res.divideRatio = DivideRatio.fromCode(val);
            }
        }

        if (-1 != idx.pieIndex && idx.pieIndex <  sa.length) {
            String val = sa[idx.pieIndex];
            if (null != val) {
                res.pie = (int) ParamUtil.parseValue(val, "int", "");
            }
        }

        if (-1 != idx.mIndex && idx.mIndex <  sa.length) {
            String val = sa[idx.mIndex];
            if (null != val) {
                res.dataRate = DataRate.fromValue(val);
            }
        }

        if (-1 != idx.flmIndex && idx.flmIndex <  sa.length) {
            String val = sa[idx.flmIndex];
            if (null != val) {
                res.encoding = Encoding.fromValue(val);
            }
        }

        if (-1 != idx.minTariIndex && idx.minTariIndex <  sa.length) {
            String val = sa[idx.minTariIndex];
            if (null != val) {
                res.tari = (int) ParamUtil.parseValue(val, "int", "");
            }
        }

        if (-1 != idx.bdrIndex && idx.bdrIndex <  sa.length) {
            String val = sa[idx.bdrIndex];
            if (null != val) {
                res.blf = (int) ParamUtil.parseValue(val, "int", "");
            }
        }

        // The index's tRcal and tPri members are used directly as column positions, the same as
        // the other members ending in Index.
        if (-1 != idx.tRcal && idx.tRcal <  sa.length) {
            String val = sa[idx.tRcal];
            if (null != val) {
                res.tRcal = (int) ParamUtil.parseValue(val, "int", "");
            }
        }

        if (-1 != idx.tPri && idx.tPri <  sa.length) {
            String val = sa[idx.tPri];
            if (null != val) {
                res.tPri = (int) ParamUtil.parseValue(val, "int", "");
            }
        }

        if (-1 != idx.spectralMaskIndicatorIndex && idx.spectralMaskIndicatorIndex <  sa.length) {
            String val = sa[idx.spectralMaskIndicatorIndex];
            if (null != val) {
                res.pulseWidth = PulseWidth.fromValue(val);
            }
        }

        if (-1 != idx.epcHagtcConformanceIndex && idx.epcHagtcConformanceIndex <  sa.length) {
            String val = sa[idx.epcHagtcConformanceIndex];
            if (null != val) {
                // A missing conformance column leaves usable false.
                res.usable = (boolean) ParamUtil.parseValue(val, "boolean", "");
            }
        }

        return res;
    }

    @Override
    public ResponseType getKind() {
        return ResponseType.SUPPORTEDLINKPROFILES;
    }
}
