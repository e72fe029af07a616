/*
 * Stand-in for the host's parameter model implementation.
 * Written from this project's own calls.
 */
package org.mule.runtime.extension.api.model.parameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.ModelProperty;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.stereotype.StereotypeModel;

/**
 * Holds a name, a type, flags, model properties and stereotypes; the public class is also built
 * from a description, expression support, a default value, a role and display and layout models,
 * none of which this stub holds.
 */
public class ImmutableParameterModel implements ParameterModel {

    private final String name;
    private final MetadataType type;
    private final boolean hasDynamicType;
    private final boolean required;
    private final Set<ModelProperty> modelProperties;
    private final List<StereotypeModel> allowedStereotypes;

    public ImmutableParameterModel(String name, MetadataType type, boolean hasDynamicType, boolean required,
                                   Set<ModelProperty> modelProperties, List<StereotypeModel> allowedStereotypes) {
        this.name = name;
        this.type = type;
        this.hasDynamicType = hasDynamicType;
        this.required = required;
        this.modelProperties = Collections.unmodifiableSet(new LinkedHashSet<>(modelProperties));
        this.allowedStereotypes = Collections.unmodifiableList(new ArrayList<>(allowedStereotypes));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public MetadataType getType() {
        return type;
    }

    @Override
    public boolean hasDynamicType() {
        return hasDynamicType;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public <T extends ModelProperty> Optional<T> getModelProperty(Class<T> propertyType) {
        return modelProperties.stream().filter(propertyType::isInstance).map(propertyType::cast).findFirst();
    }

    @Override
    public Set<ModelProperty> getModelProperties() {
        return modelProperties;
    }

    @Override
    public List<StereotypeModel> getAllowedStereotypes() {
        return allowedStereotypes;
    }

    @Override
    public String toString() {
        return name;
    }
}
