package org.mule.datasense.impl.phases.typing.resolver.errorhandling;

import java.util.Optional;

import org.mule.runtime.api.meta.model.error.ErrorModel;

/**
 * One error mapping of a component: errors its matcher accepts are raised as the target error
 * instead.
 */
public class ErrorMapping {

    private final ErrorMatcher errorMatcher;
    private final ErrorModel errorModel;

    public ErrorMapping(ErrorMatcher errorMatcher, ErrorModel errorModel) {
        this.errorMatcher = errorMatcher;
        this.errorModel = errorModel;
    }

    /**
     * The target error.
     */
    public ErrorModel getErrorModel() {
        return errorModel;
    }

    public boolean matches(ErrorModel error) {
        return errorMatcher.matches(error);
    }

    /**
     * Empty when either type is null or empty, or when the target type cannot be read.
     */
    public static Optional<ErrorMapping> create(String sourceType, String targetType) {
        if (sourceType == null || sourceType.isEmpty() || targetType == null || targetType.isEmpty()) {
            return Optional.empty();
        }
        return ErrorHandlingUtils.createErrorModel(targetType)
                .map(targetErrorModel -> new ErrorMapping(ErrorHandlingUtils.createErrorMatcher(sourceType), targetErrorModel));
    }
}
