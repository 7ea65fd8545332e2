package com.zallario.plugins.cordovaPlugins.file;

/**
 * Checked exception for a write that is not permitted, with only a message.
 */
public class NoModificationAllowedException extends Exception {
    public NoModificationAllowedException(String message) {
        super(message);
    }
}
