/*
 * Stand-in for the host runtime's metadata failure codes.
 * Written from this project's own calls.
 */
package org.mule.runtime.api.metadata.resolving;

public enum FailureCode {
    CONNECTION_FAILURE, UNKNOWN
}
