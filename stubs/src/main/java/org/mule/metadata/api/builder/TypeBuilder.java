/*
 * Stands in for the outside type model's TypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataType;

public interface TypeBuilder<T extends MetadataType> {

    /**
     * Builds a fresh type from the builder's current state; may be called again.
     */
    T build();
}
