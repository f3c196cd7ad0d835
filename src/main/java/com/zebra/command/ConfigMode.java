package com.zebra.command;

/**
 * Config mode.
 */
public enum ConfigMode {
    /**
     * Choice between default and current configuration.
     */
    DEFAULT,
    CURRENT
}
