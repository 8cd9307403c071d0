package app.exception;

/**
 * Thrown when a needed application is not installed.
 */
public class AppNotInstalledException extends Exception {
}
