/*
 * Stand-in for the host's declarer of a parameter group; records what is declared.
 * Written from this project's own calls.
 */
package org.mule.runtime.api.meta.model.declaration.fluent;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterGroupModel;

/**
 * Collects parameter declarers in call order, each marked required or optional, and builds an
 * immutable group model under the group's name.
 */
public class ParameterGroupDeclarer {

    private final String name;
    private final List<ParameterDeclarer> parameters = new ArrayList<>();

    ParameterGroupDeclarer(String name) {
        this.name = name;
    }

    public ParameterDeclarer withRequiredParameter(String name) {
        ParameterDeclarer parameterDeclarer = new ParameterDeclarer(name, true);
        parameters.add(parameterDeclarer);
        return parameterDeclarer;
    }

    public ParameterDeclarer withOptionalParameter(String name) {
        ParameterDeclarer parameterDeclarer = new ParameterDeclarer(name, false);
        parameters.add(parameterDeclarer);
        return parameterDeclarer;
    }

    String getName() {
        return name;
    }

    ParameterGroupModel build() {
        return new ImmutableParameterGroupModel(name,
                parameters.stream().map(ParameterDeclarer::build).collect(Collectors.toList()));
    }
}
