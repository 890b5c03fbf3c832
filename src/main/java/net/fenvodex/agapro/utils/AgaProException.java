/*
 * Checked exception that carries only a text message to whoever catches it.
 */
package net.fenvodex.agapro.utils;

public class AgaProException extends Exception {
    public AgaProException(String errorMessage) {
        super(errorMessage);
    }
}
