package com.zallario.plugins.cordovaPlugins.file;

/**
 * Checked exception that reports an existing file; it carries only a message.
 */
public class FileExistsException extends Exception {
    public FileExistsException(String msg) {
        super(msg);
    }
}
