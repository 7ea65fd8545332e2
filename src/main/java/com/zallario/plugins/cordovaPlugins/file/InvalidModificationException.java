package com.zallario.plugins.cordovaPlugins.file;

/**
 * Checked exception for a rejected modification, holding only a message string.
 */
public class InvalidModificationException extends Exception {
    public InvalidModificationException(String message) {
        super(message);
    }
}
