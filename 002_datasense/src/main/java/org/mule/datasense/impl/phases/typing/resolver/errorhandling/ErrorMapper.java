package org.mule.datasense.impl.phases.typing.resolver.errorhandling;

import java.util.List;

import org.mule.runtime.api.meta.model.error.ErrorModel;

/**
 * Applies a component's error mappings in their order: the first mapping that matches an error
 * replaces it.
 */
public class ErrorMapper {

    private final List<ErrorMapping> errorMappings;

    public ErrorMapper(List<ErrorMapping> errorMappings) {
        this.errorMappings = errorMappings;
    }

    /**
     * An error no mapping matches is returned as it is.
     */
    public ErrorModel map(ErrorModel errorModel) {
        return errorMappings.stream()
                .filter(errorMapping -> errorMapping.matches(errorModel))
                .map(ErrorMapping::getErrorModel)
                .findFirst()
                .orElse(errorModel);
    }
}
