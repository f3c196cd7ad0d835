/*
 * Numbers eight select actions 0 to 7; fromValue reads the number from text and getValue returns
 * it.
 */
package com.zebra.command;

public enum SelectAction {
    INV_A_NOT_INV_B_OR_ASRT_SL_NOT_DSRT_SL(0),
    INV_A_OR_ASRT_SL(1),
    NOT_INV_B_OR_NOT_DSRT_SL(2),
    INV_A2BB2A_NOT_INV_A_OR_NEG_SL_NOT_ASRT_SL(3),
    INV_B_NOT_INV_A_OR_DSRT_SL_NOT_ASRT_SL(4),
    INV_B_OR_DSRT_SL(5),
    NOT_INV_A_OR_NOT_ASRT_SL(6),
    NOT_INV_A2BB2A_OR_NOT_NEG_SL(7);

    private int value;

    SelectAction(int value) {
        this.value = value;
    }

    /**
     * The text is parsed as a decimal int, so "5" gives INV_B_OR_DSRT_SL and "8" gives null;
     * non-numeric text, including surrounding spaces, throws NumberFormatException, and so does
     * null, which Integer.parseInt rejects.
     */
    public static SelectAction fromValue(String value) {

        switch ((int) ParamUtil.parseDefault(value, "int")) {
            case 0:
                return INV_A_NOT_INV_B_OR_ASRT_SL_NOT_DSRT_SL;
            case 1:
                return INV_A_OR_ASRT_SL;
            case 2:
                return NOT_INV_B_OR_NOT_DSRT_SL;
            case 3:
                return INV_A2BB2A_NOT_INV_A_OR_NEG_SL_NOT_ASRT_SL;
            case 4:
                return INV_B_NOT_INV_A_OR_DSRT_SL_NOT_ASRT_SL;
            case 5:
                return INV_B_OR_DSRT_SL;
            case 6:
                return NOT_INV_A_OR_NOT_ASRT_SL;
            case 7:
                return NOT_INV_A2BB2A_OR_NOT_NEG_SL;
            default:
                return null;
        }
    }

    public int getValue() {
        return value;
    }

}
