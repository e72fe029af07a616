/*
 * Stand-in for the host runtime's typed component identifier; only its nested component kind is used.
 * Written from this project's own calls.
 */
package org.mule.runtime.api.component;

public class TypedComponentIdentifier {

    /**
     * The kind of a configuration element, as the extension models describe it.
     */
    public enum ComponentType {
        SOURCE, OPERATION, UNKNOWN
    }
}
