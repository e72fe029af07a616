/*
 * Stand-in for the host runtime's location of a component inside the configuration.
 * Written from this project's own calls; only the members it uses.
 */
package org.mule.runtime.api.component.location;

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

public interface ComponentLocation {

    /**
     * @return the path, e.g. "myFlow/processors/0" (no leading '/')
     */
    String getLocation();

    /**
     * @return the name of the top-level element holding the component (the first part)
     */
    String getRootContainerName();

    /**
     * @return the parts of the path, the root container first
     */
    List<LocationPart> getParts();

    Optional<String> getFileName();

    OptionalInt getLine();
}
