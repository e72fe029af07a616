/*
 * Stand-in for the host's base of the parameterized model implementations (a name and parameter groups).
 * Written from this project's own calls.
 */
package org.mule.runtime.extension.api.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;

/**
 * Holds a name and parameter groups, with no description, display model or model properties, which
 * the public class also takes; parameter models are gathered from the groups on each call.
 */
public abstract class AbstractParameterizedModel implements ParameterizedModel {

    private final String name;
    private final List<ParameterGroupModel> parameterGroupModels;

    protected AbstractParameterizedModel(String name, List<ParameterGroupModel> parameterGroupModels) {
        this.name = name;
        this.parameterGroupModels = Collections.unmodifiableList(new ArrayList<>(parameterGroupModels));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<ParameterModel> getAllParameterModels() {
        return parameterGroupModels.stream()
                .flatMap(parameterGroupModel -> parameterGroupModel.getParameterModels().stream())
                .collect(Collectors.toList());
    }

    @Override
    public List<ParameterGroupModel> getParameterGroupModels() {
        return parameterGroupModels;
    }

    @Override
    public String toString() {
        return name;
    }
}
