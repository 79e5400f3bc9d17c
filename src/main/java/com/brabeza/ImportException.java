/*
 * Checked import failure; the constructor takes the cause before the message.
 */
package com.brabeza;

public class ImportException extends Exception {

    public ImportException(Exception cause, String message) {
        super(message, cause);
    }
}
