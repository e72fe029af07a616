/*
 * Stand-in for the host runtime's unchecked exception.
 * Written from this project's own calls (only an older, excluded file of this project uses it).
 */
package org.mule.runtime.api.exception;

public class MuleRuntimeException extends RuntimeException {

    public MuleRuntimeException(Throwable cause) {
        super(cause);
    }
}
