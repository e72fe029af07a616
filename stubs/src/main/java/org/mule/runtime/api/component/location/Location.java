/*
 * Stand-in for the host runtime's Location (a global element name plus path parts).
 * Written from this project's own calls; equal by value, toString() is the '/'-joined path.
 */
package org.mule.runtime.api.component.location;

import java.util.List;

public interface Location {

    String getGlobalName();

    /**
     * @return the parts after the global name
     */
    List<String> getParts();

    static Builder builder() {
        return new DefaultLocation.DefaultBuilder();
    }

    interface Builder {

        Builder globalName(String globalName);

        Builder addPart(String part);

        Builder addProcessorsPart();

        Builder addIndexPart(int index);

        Location build();
    }
}
