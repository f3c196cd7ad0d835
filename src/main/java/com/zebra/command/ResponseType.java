/*
 * Ten response kinds; all but STATUS share names with ResponseParser's case labels.
 */
package com.zebra.command;

public enum ResponseType
{
    TAGDATA,
    SUPPORTEDREGIONS,
    REGULATORYCONFIG,
    SUPPORTEDLINKPROFILES,
    VERSIONINFO,
    TAGPROXIMITYPERCENT,
    CAPABILITIES,
    ATTRIBUTEINFO,
    LISTCONNECTIONSRESPONSE,
    STATUS;
}
