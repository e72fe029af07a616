/*
 * Stand-in for the API-spec module's metadata (the event types an API specification gives each flow).
 * Written from this project's own calls.
 */
package org.mule.runtime.apikit.metadata.api;

import java.util.Optional;

import org.mule.metadata.api.model.FunctionType;

public interface Metadata {

    /**
     * @return the flow's type as a function from the event it receives to the one it returns
     */
    Optional<FunctionType> getMetadataForFlow(String flowName);
}
