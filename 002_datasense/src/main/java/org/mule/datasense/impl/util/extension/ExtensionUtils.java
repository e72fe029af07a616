package org.mule.datasense.impl.util.extension;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.mule.runtime.api.functional.Either;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Reads the parameters of a component that decide where and in which format its output goes.
 */
public class ExtensionUtils {

    public static final String PARAMETER_TARGET = "target";
    public static final String PARAMETER_TARGET_VALUE = "targetValue";
    public static final String PARAMETER_OUTPUT_MIME_TYPE = "outputMimeType";
    public static final String PARAMETER_MIME_TYPE = "mimeType";

    private static final List<String> OUTPUT_PARAMETERS =
            Arrays.asList(PARAMETER_TARGET, PARAMETER_TARGET_VALUE, PARAMETER_OUTPUT_MIME_TYPE);

    /**
     * The output parameters tell where the result goes rather than being inputs of the call.
     */
    public static boolean isOutputParameter(String name) {
        return OUTPUT_PARAMETERS.contains(name);
    }

    public static Optional<String> findMimeType(ComponentAst componentAst) {
        return findParameterValue(componentAst, PARAMETER_MIME_TYPE);
    }

    public static Optional<String> findOutputMimeType(ComponentAst componentAst) {
        return findParameterValue(componentAst, PARAMETER_OUTPUT_MIME_TYPE);
    }

    public static Optional<String> findTarget(ComponentAst componentAst) {
        return findParameterValue(componentAst, PARAMETER_TARGET);
    }

    public static Optional<String> findTargetValue(ComponentAst componentAst) {
        return findParameterValue(componentAst, PARAMETER_TARGET_VALUE);
    }

    /**
     * The expression text when the value is an expression, otherwise the literal as text; empty
     * when the component has no such parameter or it is not set.
     */
    private static Optional<String> findParameterValue(ComponentAst componentAst, String name) {
        return Optional.ofNullable(componentAst.getParameter(name))
                .map(parameterAst -> parameterAst.<Object>getValue())
                .flatMap(ExtensionUtils::asString);
    }

    private static Optional<String> asString(Either<String, Object> value) {
        if (value.isLeft()) {
            return Optional.of(value.getLeft());
        }
        return Optional.ofNullable(value.getRight()).map(String::valueOf);
    }
}
