/*
 * Stand-in for the host's operation model implementation.
 * Written from this project's own calls.
 */
package org.mule.runtime.extension.api.model.operation;

import java.util.List;
import java.util.Set;

import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.error.ErrorModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.extension.api.model.AbstractComponentModel;

/**
 * Passes everything to its base; the public class also takes a description, blocking and execution
 * settings and more.
 */
public class ImmutableOperationModel extends AbstractComponentModel implements OperationModel {

    public ImmutableOperationModel(String name, List<ParameterGroupModel> parameterGroupModels, OutputModel output,
                                   OutputModel outputAttributes, Set<ErrorModel> errorModels) {
        super(name, parameterGroupModels, output, outputAttributes, errorModels);
    }
}
