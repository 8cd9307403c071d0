/*
 * Checked exception with no message or cause; its type alone signals.
 */
package app.exception;

public class ValidationException extends Exception {
}
