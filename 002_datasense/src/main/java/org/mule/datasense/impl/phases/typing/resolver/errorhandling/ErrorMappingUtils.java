/*
 * Collects a component's error mappings, in the order they are written, into one ErrorMapper,
 * dropping mappings that lack a type or whose target cannot be read.
 */
package org.mule.datasense.impl.phases.typing.resolver.errorhandling;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

/**
 * Reads the error mappings written inside a component:
 * an "error-mappings" element holding one "error-mapping" per mapping, each with a "sourceType"
 * and a "targetType".
 */
public class ErrorMappingUtils {

    private static final String ELEMENT_ERROR_MAPPINGS = "error-mappings";
    private static final String ELEMENT_ERROR_MAPPING = "error-mapping";
    private static final String ATTR_SOURCE_TYPE = "sourceType";
    private static final String ATTR_TARGET_TYPE = "targetType";

    private static boolean isElement(ComponentAst componentModel, String name) {
        // A child without an identifier never counts as the named element.
        return componentModel.getIdentifier() != null && name.equals(componentModel.getIdentifier().getName());
    }

    private static String getRawValue(ComponentAst componentModel, String name) {
        ComponentParameterAst parameter = componentModel.getParameter("General", name);
        // A missing parameter gives null, which ErrorMapping.create treats like an empty type and
        // so skips.
        return parameter == null ? null : parameter.getRawValue();
    }

    /**
     * Empty when the node has no component model or the component has no usable mapping.
     */
    public static Optional<ErrorMapper> createErrorMapper(MessageProcessorNode messageProcessorNode) {
        ComponentAst componentModel = messageProcessorNode.getComponentModel();
        if (componentModel == null) {
            return Optional.empty();
        }
        // Every error-mappings child contributes, in document order, and ErrorMapper applies the
        // first matching mapping, so an earlier mapping wins over a later one for the same error.
        List<ErrorMapping> errorMappings = componentModel.directChildrenStream()
                .filter(childComponentModel -> isElement(childComponentModel, ELEMENT_ERROR_MAPPINGS))
                .flatMap(ComponentAst::directChildrenStream)
                .filter(childComponentModel -> isElement(childComponentModel, ELEMENT_ERROR_MAPPING))
                .map(errorMappingComponentModel -> ErrorMapping.create(getRawValue(errorMappingComponentModel, ATTR_SOURCE_TYPE),
                                                                       getRawValue(errorMappingComponentModel, ATTR_TARGET_TYPE)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
        // An empty result means there is nothing to map, so no ErrorMapper is built at all.
        return errorMappings.isEmpty() ? Optional.empty() : Optional.of(new ErrorMapper(errorMappings));
    }
}
