/*
 * Stand-in for the host runtime's location part (one segment of a component location).
 * Written from this project's own calls.
 */
package org.mule.runtime.api.component.location;

public interface LocationPart {

    String getPartPath();
}
