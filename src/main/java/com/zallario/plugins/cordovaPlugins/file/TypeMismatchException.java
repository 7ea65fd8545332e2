package com.zallario.plugins.cordovaPlugins.file;

/**
 * Checked exception for a type that did not match, holding only a message.
 */
public class TypeMismatchException extends Exception {
    public TypeMismatchException(String message) {
        super(message);
    }
}
