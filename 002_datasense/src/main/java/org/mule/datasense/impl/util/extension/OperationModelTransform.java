/*
 * Builds a new immutable operation model by handing each part of an existing one to a transform
 * given at construction. Each parameter group goes through the group transform in list order, and
 * the output and output attributes each go through their own output transform. The name and error
 * models pass through as they are. The fields are final and only read, so one instance can
 * transform any number of operations.
 */
package org.mule.datasense.impl.util.extension;

import java.util.stream.Collectors;

import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.extension.api.model.operation.ImmutableOperationModel;

/**
 * Copies an operation, transforming its parameter groups, its output and its output attributes.
 */
public class OperationModelTransform {

    private final ParameterGroupModelTransform parameterGroupModelTransform;
    private final OutputModelTransform outputModelTransform;
    /**
     * Kept apart from the output transform so the attributes type can change independently of the
     * payload type; passing the same instance for both applies one function to each.
     */
    private final OutputModelTransform outputAttributesModelTransform;

    public OperationModelTransform(ParameterGroupModelTransform parameterGroupModelTransform,
                                   OutputModelTransform outputModelTransform,
                                   OutputModelTransform outputAttributesModelTransform) {
        this.parameterGroupModelTransform = parameterGroupModelTransform;
        this.outputModelTransform = outputModelTransform;
        this.outputAttributesModelTransform = outputAttributesModelTransform;
    }

    public OperationModel transform(OperationModel operationModel) {
        // Groups map one-to-one and are collected to a list, so their order and count match the
        // source operation. The output transforms receive whatever getOutput and
        // getOutputAttributes return.
        return new ImmutableOperationModel(operationModel.getName(),
                                           operationModel.getParameterGroupModels().stream()
                                                   .map(parameterGroupModelTransform::transform)
                                                   .collect(Collectors.toList()),
                                           outputModelTransform.transform(operationModel.getOutput()),
                                           outputAttributesModelTransform.transform(operationModel.getOutputAttributes()),
                                           operationModel.getErrorModels());
    }
}
