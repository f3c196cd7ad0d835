package com.zebra.command;

/**
 * GET attributeinfo response.
 *
 *  <ul>
 *    <li> id
 *    <li> name
 *    <li> length
 *    <li> offset
 *    <li> bank
 *    <li> value
 *  </ul>
 *
 */
public class AttributeInfoResponse extends Response2 {

    public int id;
    public int length;
    public int offset;
    public int bank;
    public String name;
    public String value;


    /**
     * Parse response string.
     *
     * @param s     Response string.
     * @param index Response index.
     * @return Response object.
     */
    public static AttributeInfoResponse parse (String s, ResponseIndex index) {
        // The cast throws ClassCastException if the index was selected for a different command.
        AttributeInfoIndex idx = (AttributeInfoIndex) index;
        AttributeInfoResponse response = new AttributeInfoResponse();

        // A limit of -1 keeps trailing empty fields, so column positions still line up when the
        // last values are blank.
        String[] sa = s.split(",", -1);

        // An index of -1 marks a column absent from this response, and one beyond the array is
        // skipped, so the field keeps its default of 0 or null.
        if (-1 != idx.id && idx.id < sa.length) {
            String val = sa[idx.id];
            if (null != val) {
                response.id = (int) ParamUtil.parseValue(val, "int", "");
            }
        }

        if (-1 != idx.name && idx.name < sa.length) {
            String val = sa[idx.name];
            if (null != val) {
                response.name = val;
            }
        }

        if (-1 != idx.length && idx.length < sa.length) {
            String val = sa[idx.length];
            if (null != val) {
                response.length = (int) ParamUtil.parseValue(val, "int", "");
            }
        }

        if (-1 != idx.offset && idx.offset < sa.length) {
            String val = sa[idx.offset];
            if (null != val) {
                response.offset = (int) ParamUtil.parseValue(val, "int", "");
            }
        }

        if (-1 != idx.bank && idx.bank < sa.length) {
            String val = sa[idx.bank];
            if (null != val) {
                response.bank = (int) ParamUtil.parseValue(val, "int", "");
            }
        }

        if (-1 != idx.value && idx.value < sa.length) {
            String val = sa[idx.value];
            if (null != val) {
                response.value = val;
            }
        }

        return response;
    }

    @Override
    public ResponseType getKind() {
        return ResponseType.ATTRIBUTEINFO;
    }
}
