package org.mule.datasense.common.loader.json;

/**
 * Thrown when a required part of a JSON document is missing.
 */
public class JsonMatcherException extends RuntimeException {

    public JsonMatcherException(String message) {
        super(message);
    }
}
