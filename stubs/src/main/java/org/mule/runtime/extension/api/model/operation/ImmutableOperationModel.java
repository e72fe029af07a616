/*
 * Stand-in for the host's operation model implementation.
 * Written from this project's own calls.
 */
package org.mule.runtime.extension.api.model.operation;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.error.ErrorModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.extension.api.model.AbstractParameterizedModel;

public class ImmutableOperationModel extends AbstractParameterizedModel implements OperationModel {

    private final OutputModel output;
    private final OutputModel outputAttributes;
    private final Set<ErrorModel> errorModels;

    public ImmutableOperationModel(String name, List<ParameterGroupModel> parameterGroupModels, OutputModel output,
                                   OutputModel outputAttributes, Set<ErrorModel> errorModels) {
        super(name, parameterGroupModels);
        this.output = output;
        this.outputAttributes = outputAttributes;
        this.errorModels = Collections.unmodifiableSet(new LinkedHashSet<>(errorModels));
    }

    @Override
    public OutputModel getOutput() {
        return output;
    }

    @Override
    public OutputModel getOutputAttributes() {
        return outputAttributes;
    }

    @Override
    public Set<ErrorModel> getErrorModels() {
        return errorModels;
    }
}
