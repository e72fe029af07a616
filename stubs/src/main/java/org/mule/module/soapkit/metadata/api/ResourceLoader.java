/*
 * Stand-in for the SOAP module's resource loader (finds a service description file by name).
 * Written from this project's own calls.
 */
package org.mule.module.soapkit.metadata.api;

import java.net.URL;

@FunctionalInterface
public interface ResourceLoader {

    /**
     * @return the resource's URL, or null when not found
     */
    URL getResource(String relativePath);
}
