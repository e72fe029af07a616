/*
 * Copies a source callback, keeping its name and passing each of its parameter groups, in order,
 * through one parameter group transform. The no-argument constructor uses a group transform that
 * keeps every type.
 */
package org.mule.datasense.impl.util.extension;

import java.util.stream.Collectors;

import org.mule.runtime.api.meta.model.source.SourceCallbackModel;
import org.mule.runtime.extension.api.model.source.ImmutableSourceCallbackModel;

/**
 * Copies a source callback, transforming its parameter groups.
 */
public class SourceCallbackModelTransform {

    private final ParameterGroupModelTransform parameterGroupModelTransform;

    /**
     * The parameters keep their types.
     */
    public SourceCallbackModelTransform() {
        // Identity group transform: the copied callback's parameters keep their types.
        this(new ParameterGroupModelTransform());
    }

    public SourceCallbackModelTransform(ParameterGroupModelTransform parameterGroupModelTransform) {
        this.parameterGroupModelTransform = parameterGroupModelTransform;
    }

    /**
     * The stream keeps the callback's group order and count.
     */
    public SourceCallbackModel transform(SourceCallbackModel sourceCallbackModel) {
        return new ImmutableSourceCallbackModel(sourceCallbackModel.getName(),
                                                sourceCallbackModel.getParameterGroupModels().stream()
                                                        .map(parameterGroupModelTransform::transform)
                                                        .collect(Collectors.toList()));
    }
}
