/*
 * Carries only a message; no cause is attached.
 */
package app.learn.errors;

/**
 * Checked exception whose message is shown to the user.
 */
public class SubtitleException extends Exception {
    public SubtitleException(String message) {
        super(message);
    }
}
