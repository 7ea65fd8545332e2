package com.zallario.plugins.cordovaPlugins.file;

/**
 * Checked exception named for encoding errors; it carries only a message.
 */
public class EncodingException extends Exception {
    public EncodingException(String message) {
        super(message);
    }
}
