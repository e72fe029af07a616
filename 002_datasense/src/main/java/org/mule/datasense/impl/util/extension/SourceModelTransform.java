/*
 * Rebuilds a message source model from parts, each handled by a transform given at construction.
 * Parameter groups, output and output attributes go through their transforms, while the name and
 * error models pass through as they are. The success, error and terminate callbacks are optional,
 * and each present one goes through its own callback transform. An absent callback is passed on as
 * null, so the copy lacks the same callbacks as the source.
 */
package org.mule.datasense.impl.util.extension;

import java.util.stream.Collectors;

import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.extension.api.model.source.ImmutableSourceModel;

/**
 * Copies a message source, transforming its parameter groups, its output, its output attributes
 * and each of its callbacks.
 */
public class SourceModelTransform {

    private final ParameterGroupModelTransform parameterGroupModelTransform;
    private final OutputModelTransform outputModelTransform;
    private final OutputModelTransform outputAttributesModelTransform;
    /**
     * The three callback transforms are separate, so the parameter types of each callback can
     * change independently; one instance may be passed for all three.
     */
    private final SourceCallbackModelTransform successCallbackModelTransform;
    private final SourceCallbackModelTransform errorCallbackModelTransform;
    private final SourceCallbackModelTransform terminateCallbackModelTransform;

    public SourceModelTransform(ParameterGroupModelTransform parameterGroupModelTransform,
                                OutputModelTransform outputModelTransform,
                                OutputModelTransform outputAttributesModelTransform,
                                SourceCallbackModelTransform successCallbackModelTransform,
                                SourceCallbackModelTransform errorCallbackModelTransform,
                                SourceCallbackModelTransform terminateCallbackModelTransform) {
        this.parameterGroupModelTransform = parameterGroupModelTransform;
        this.outputModelTransform = outputModelTransform;
        this.outputAttributesModelTransform = outputAttributesModelTransform;
        this.successCallbackModelTransform = successCallbackModelTransform;
        this.errorCallbackModelTransform = errorCallbackModelTransform;
        this.terminateCallbackModelTransform = terminateCallbackModelTransform;
    }

    /**
     * Each callback Optional is mapped only when present; orElse(null) turns an absent callback
     * into the null the constructor takes, so a callback transform is never called without a
     * callback.
     */
    public SourceModel transform(SourceModel sourceModel) {
        return new ImmutableSourceModel(sourceModel.getName(),
                                        sourceModel.getParameterGroupModels().stream()
                                                .map(parameterGroupModelTransform::transform)
                                                .collect(Collectors.toList()),
                                        outputModelTransform.transform(sourceModel.getOutput()),
                                        outputAttributesModelTransform.transform(sourceModel.getOutputAttributes()),
                                        sourceModel.getErrorModels(),
                                        sourceModel.getSuccessCallback().map(successCallbackModelTransform::transform).orElse(null),
                                        sourceModel.getErrorCallback().map(errorCallbackModelTransform::transform).orElse(null),
                                        sourceModel.getTerminateCallback().map(terminateCallbackModelTransform::transform)
                                                .orElse(null));
    }
}
