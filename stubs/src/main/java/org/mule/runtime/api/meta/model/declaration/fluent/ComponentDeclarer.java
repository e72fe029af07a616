/*
 * Stand-in for the host's common part of the operation and source declarers; records what is declared.
 * Written from this project's own calls.
 */
package org.mule.runtime.api.meta.model.declaration.fluent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.mule.runtime.api.meta.model.error.ErrorModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;

public abstract class ComponentDeclarer {

    private final String name;
    private final OutputDeclarer output = new OutputDeclarer();
    private final OutputDeclarer outputAttributes = new OutputDeclarer();
    private final List<ParameterGroupDeclarer> parameterGroups = new ArrayList<>();
    private final Set<ErrorModel> errorModels = new LinkedHashSet<>();

    ComponentDeclarer(String name) {
        this.name = name;
    }

    public OutputDeclarer withOutput() {
        return output;
    }

    public OutputDeclarer withOutputAttributes() {
        return outputAttributes;
    }

    /**
     * Declaring a group twice returns the same group.
     */
    public ParameterGroupDeclarer onParameterGroup(String groupName) {
        return parameterGroups.stream().filter(group -> group.getName().equals(groupName)).findFirst()
                .orElseGet(() -> {
                    ParameterGroupDeclarer group = new ParameterGroupDeclarer(groupName);
                    parameterGroups.add(group);
                    return group;
                });
    }

    public ComponentDeclarer withErrorModel(ErrorModel errorModel) {
        errorModels.add(errorModel);
        return this;
    }

    String getName() {
        return name;
    }

    List<ParameterGroupModel> buildParameterGroups() {
        return parameterGroups.stream().map(ParameterGroupDeclarer::build).collect(Collectors.toList());
    }

    Set<ErrorModel> getErrorModels() {
        return errorModels;
    }
}
