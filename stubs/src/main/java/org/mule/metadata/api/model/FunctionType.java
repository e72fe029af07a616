/*
 * Stands in for the outside type model's FunctionType.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model;

import java.util.List;
import java.util.Optional;

public interface FunctionType extends MetadataType {

    List<FunctionParameter> getParameters();

    Optional<MetadataType> getReturnType();
}
