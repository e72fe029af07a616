/*
 * Stand-in for the host's parameter group model implementation.
 * Written from this project's own calls.
 */
package org.mule.runtime.extension.api.model.parameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;

/**
 * Holds a name and parameters only; the public class also takes a description, display and layout
 * models, and model properties.
 */
public class ImmutableParameterGroupModel implements ParameterGroupModel {

    private final String name;
    private final List<ParameterModel> parameterModels;

    public ImmutableParameterGroupModel(String name, List<ParameterModel> parameterModels) {
        this.name = name;
        this.parameterModels = Collections.unmodifiableList(new ArrayList<>(parameterModels));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<ParameterModel> getParameterModels() {
        return parameterModels;
    }
}
