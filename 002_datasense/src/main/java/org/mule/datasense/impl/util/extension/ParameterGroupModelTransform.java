/*
 * Copies a parameter group by rebuilding each of its parameters with a type chosen by a caller's
 * function. The name, dynamic-type flag, required flag, model properties and allowed stereotypes
 * are kept. The public transform streams the group's parameters in order through the private
 * per-parameter transform. The no-argument constructor keeps every type, which gives the default
 * used by the other transforms.
 */
package org.mule.datasense.impl.util.extension;

import java.util.function.Function;
import java.util.stream.Collectors;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterGroupModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterModel;

/**
 * Copies a parameter group, giving each parameter the type the function gives it.
 */
public class ParameterGroupModelTransform {

    /**
     * The function receives the whole parameter model, not only its type, so it can choose a type
     * from the name or other properties.
     */
    private final Function<ParameterModel, MetadataType> parameterTypeTransform;

    /**
     * Each parameter keeps its type.
     */
    public ParameterGroupModelTransform() {
        // Returning each parameter's own type makes the copy equal in types to the source group.
        this(ParameterModel::getType);
    }

    public ParameterGroupModelTransform(Function<ParameterModel, MetadataType> parameterTypeTransform) {
        this.parameterTypeTransform = parameterTypeTransform;
    }

    public ParameterGroupModel transform(ParameterGroupModel parameterGroupModel) {
        return new ImmutableParameterGroupModel(parameterGroupModel.getName(),
                                                parameterGroupModel.getParameterModels().stream()
                                                        .map(this::transform)
                                                        .collect(Collectors.toList()));
    }

    /**
     * Chosen by this::transform because the stream holds ParameterModel elements; every field
     * except the type is read straight from the source parameter.
     */
    private ParameterModel transform(ParameterModel parameterModel) {
        return new ImmutableParameterModel(parameterModel.getName(), parameterTypeTransform.apply(parameterModel),
                                           parameterModel.hasDynamicType(), parameterModel.isRequired(),
                                           parameterModel.getModelProperties(), parameterModel.getAllowedStereotypes());
    }
}
