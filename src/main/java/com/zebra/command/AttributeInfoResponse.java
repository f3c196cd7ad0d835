/*
 * Turns one comma-separated getattrinfo reply line into an object with public fields, reading each
 * column at the position held in the AttributeInfoIndex the caller passes in, such as the one
 * ResponseDispatcher.selectIndex builds for getattrinfo. A field is filled only when its index is
 * not -1 and lies inside the split line. Otherwise the int fields stay 0 and the string fields
 * stay null.
 */
package com.zebra.command;

/**
 * GET attributeinfo response.
 *
 *  <ul>
 *    <li> id
 *    <li> type
 *    <li> length
 *    <li> offset
 *    <li> propertyVal
 *    <li> value
 *  </ul>
 *
 */
public class AttributeInfoResponse extends ResponseMessage {

    public int id;
    public int length;
    public int offset;
    public int propertyVal;
    public String type;
    public String value;


    /**
     * Parse response string.
     *
     * @param s     Response string.
     * @param index Response index.
     * @return Response object.
     */
    public static AttributeInfoResponse parse (String s, ResponseIndex index) {
        // The cast throws ClassCastException for any other index type, so this parser must be
        // paired with the index built for getattrinfo.
        AttributeInfoIndex idx = (AttributeInfoIndex) index;
        AttributeInfoResponse response = new AttributeInfoResponse();

        // The -1 limit keeps trailing empty columns, so "5,," splits into three entries and index
        // 2 reads an empty string instead of falling past the end.
        String[] sa = s.split(",", -1);

        if (-1 != idx.attNumIndex && idx.attNumIndex < sa.length) {
            String val = sa[idx.attNumIndex];
            if (null != val) {
                // Numeric columns go through ParamUtil.parseValue with type "int" and no format,
                // and the result is cast to int.
                response.id = (int) ParamUtil.parseValue(val, "int", "");
            }
        }

        if (-1 != idx.typeIndex && idx.typeIndex < sa.length) {
            String val = sa[idx.typeIndex];
            if (null != val) {
                response.type = val;
            }
        }

        if (-1 != idx.lengthIndex && idx.lengthIndex < sa.length) {
            String val = sa[idx.lengthIndex];
            if (null != val) {
                response.length = (int) ParamUtil.parseValue(val, "int", "");
            }
        }

        if (-1 != idx.offsetIndex && idx.offsetIndex < sa.length) {
            String val = sa[idx.offsetIndex];
            if (null != val) {
                response.offset = (int) ParamUtil.parseValue(val, "int", "");
            }
        }

        if (-1 != idx.propertyValIndex && idx.propertyValIndex < sa.length) {
            String val = sa[idx.propertyValIndex];
            if (null != val) {
                response.propertyVal = (int) ParamUtil.parseValue(val, "int", "");
            }
        }

        if (-1 != idx.valueIndex && idx.valueIndex < sa.length) {
            String val = sa[idx.valueIndex];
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
