package org.mule.datasense.impl.util.extension;

import java.util.function.Function;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.extension.api.model.ImmutableOutputModel;

/**
 * Copies an output, giving it the type the function gives it.
 */
public class OutputModelTransform {

    private final Function<OutputModel, MetadataType> typeTransform;

    /**
     * The output keeps its type.
     */
    public OutputModelTransform() {
        this(OutputModel::getType);
    }

    public OutputModelTransform(Function<OutputModel, MetadataType> typeTransform) {
        this.typeTransform = typeTransform;
    }

    public OutputModel transform(OutputModel outputModel) {
        return new ImmutableOutputModel(typeTransform.apply(outputModel), outputModel.hasDynamicType());
    }
}
