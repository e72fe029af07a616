/*
 * Stand-in for the host runtime's precondition checks.
 * Written from this project's own calls.
 */
package org.mule.runtime.api.util;

public class Preconditions {

    /**
     * @throws IllegalArgumentException carrying the message when the value is null
     */
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
