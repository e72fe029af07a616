/*
 * Stand-in for the host's base of the operation and message source model implementations (a name, parameter
 * groups, the outputs and the errors).
 * Written from this project's own calls.
 */
package org.mule.runtime.extension.api.model;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.HasOutputModel;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.error.ErrorModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;

/**
 * Holds parameter groups, two outputs and the errors, kept in the given set's order; the public
 * class is also built from a description and a display model.
 */
public abstract class AbstractComponentModel extends AbstractParameterizedModel
        implements ComponentModel, HasOutputModel {

    private final OutputModel output;
    private final OutputModel outputAttributes;
    private final Set<ErrorModel> errorModels;

    protected AbstractComponentModel(String name, List<ParameterGroupModel> parameterGroupModels, OutputModel output,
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
