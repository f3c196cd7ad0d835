/*
 * Plain holder of public, mutable fields with no behaviour; unset strings stay null and the short
 * fields stay 0.
 */
package com.zebra.command;

public class TagEntry {
    public String modelName;
    public String firmwareVersion;
    public String serialNumber;
    public String hostName;
    public short port;
    public String description;
    public String operation;
    public String option;
    public String status;
    public String data;
    public String stringValue;
    public short shortValue;
}
