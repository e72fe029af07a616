/*
 * Stand-in for the host's message source model implementation. Not final: the project's tests mock it.
 * Written from this project's own calls.
 */
package org.mule.runtime.extension.api.model.source;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.error.ErrorModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.source.SourceCallbackModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.extension.api.model.AbstractParameterizedModel;

public class ImmutableSourceModel extends AbstractParameterizedModel implements SourceModel {

    private final OutputModel output;
    private final OutputModel outputAttributes;
    private final Set<ErrorModel> errorModels;
    private final SourceCallbackModel successCallback;
    private final SourceCallbackModel errorCallback;
    private final SourceCallbackModel terminateCallback;

    /**
     * @param successCallback the callback, or null for none (the same for the other two)
     */
    public ImmutableSourceModel(String name, List<ParameterGroupModel> parameterGroupModels, OutputModel output,
                                OutputModel outputAttributes, Set<ErrorModel> errorModels,
                                SourceCallbackModel successCallback, SourceCallbackModel errorCallback,
                                SourceCallbackModel terminateCallback) {
        super(name, parameterGroupModels);
        this.output = output;
        this.outputAttributes = outputAttributes;
        this.errorModels = Collections.unmodifiableSet(new LinkedHashSet<>(errorModels));
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        this.terminateCallback = terminateCallback;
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

    @Override
    public Optional<SourceCallbackModel> getSuccessCallback() {
        return Optional.ofNullable(successCallback);
    }

    @Override
    public Optional<SourceCallbackModel> getErrorCallback() {
        return Optional.ofNullable(errorCallback);
    }

    @Override
    public Optional<SourceCallbackModel> getTerminateCallback() {
        return Optional.ofNullable(terminateCallback);
    }
}
