/*
 * Checked exception that carries only a message string for callers.
 */
package app.exception;

public class MessageException extends Exception {
    public MessageException(String message) {
        super(message);
    }
}
