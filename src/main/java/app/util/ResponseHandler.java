/*
 * Contract for one HTTP POST: the request carries getHeaders, and parse consumes the response
 * body, failing with WrappedException.
 */
package app.util;

import app.exception.WrappedException;

import java.io.InputStream;
import java.util.Map;

/**
 * Gives the request headers and parses the response of an HTTP POST.
 */
public interface ResponseHandler {
    Map<String, String> getHeaders();

    void parse(InputStream input) throws WrappedException;
}
