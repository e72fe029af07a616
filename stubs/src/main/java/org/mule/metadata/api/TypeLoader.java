/*
 * Stands in for the outside type model's TypeLoader: looks types up by name.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;

public interface TypeLoader {

    Optional<MetadataType> load(String typeIdentifier);
}
