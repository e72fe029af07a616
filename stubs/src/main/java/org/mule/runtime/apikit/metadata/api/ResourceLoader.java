/*
 * Stand-in for the API-spec module's resource loader (finds an API specification file by name).
 * Written from this project's own calls.
 */
package org.mule.runtime.apikit.metadata.api;

import java.net.URI;

@FunctionalInterface
public interface ResourceLoader {

    /**
     * @return the resource's URI, or null when not found
     */
    URI getResource(String relativePath);
}
