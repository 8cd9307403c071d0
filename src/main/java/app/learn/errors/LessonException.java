/*
 * Checked, so every caller of a lesson request must handle the refusal.
 */
package app.learn.errors;

/**
 * A failure reported by the server, with its status text as the message.
 */
public class LessonException extends Exception {
    public LessonException(String message) {
        super(message);
    }
}
