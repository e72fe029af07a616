/*
 * Stand-in for the host's declarer of one parameter; records what is declared.
 * Written from this project's own calls (the modelling part serves the extension-model loaders of the stand-ins).
 */
package org.mule.runtime.api.meta.model.declaration.fluent;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.ModelProperty;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterModel;

public class ParameterDeclarer {

    private final String name;
    private final boolean required;
    private MetadataType type;
    private boolean dynamicType;
    private final Set<ModelProperty> modelProperties = new LinkedHashSet<>();

    ParameterDeclarer(String name, boolean required) {
        this.name = name;
        this.required = required;
    }

    public ParameterDeclarer ofType(MetadataType type) {
        this.type = type;
        this.dynamicType = false;
        return this;
    }

    /**
     * The type is resolved at design time from the parameter's configuration; the given one is its default.
     */
    public ParameterDeclarer ofDynamicType(MetadataType type) {
        this.type = type;
        this.dynamicType = true;
        return this;
    }

    public ParameterDeclarer withModelProperty(ModelProperty modelProperty) {
        modelProperties.add(modelProperty);
        return this;
    }

    ParameterModel build() {
        return new ImmutableParameterModel(name, type, dynamicType, required, modelProperties, List.of());
    }
}
