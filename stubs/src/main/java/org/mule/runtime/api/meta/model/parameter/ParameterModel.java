/*
 * Stand-in for the host runtime's parameter model.
 * Written from this project's own calls; getAllowedStereotypes() tells which global elements a parameter refers to.
 */
package org.mule.runtime.api.meta.model.parameter;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.ModelProperty;
import org.mule.runtime.api.meta.model.stereotype.StereotypeModel;

public interface ParameterModel {

    String getName();

    MetadataType getType();

    boolean hasDynamicType();

    boolean isRequired();

    <T extends ModelProperty> Optional<T> getModelProperty(Class<T> propertyType);

    Set<ModelProperty> getModelProperties();

    /**
     * @return the stereotypes of the elements this parameter refers to (e.g. the flow of a flow reference)
     */
    List<StereotypeModel> getAllowedStereotypes();
}
