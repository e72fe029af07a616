/*
 * Stand-in for the host runtime's metadata failure target (which part of a component failed).
 * Written from this project's own calls.
 */
package org.mule.runtime.api.metadata.resolving;

public enum MetadataComponent {
    COMPONENT
}
