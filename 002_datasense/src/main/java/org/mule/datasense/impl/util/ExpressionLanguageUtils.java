package org.mule.datasense.impl.util;

import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

/**
 * Types expressions of the expression language against an event.
 */
public class ExpressionLanguageUtils {

    private static final String EXPRESSION_PREFIX = "#[";
    private static final String EXPRESSION_SUFFIX = "]";

    /**
     * True for a value written as an expression, {@code #[...]}.
     */
    public static boolean isExpression(String value) {
        return value != null && value.startsWith(EXPRESSION_PREFIX) && value.endsWith(EXPRESSION_SUFFIX);
    }

    /**
     * The type of the expression's value, with the given bindings and the event's payload,
     * attributes and variables in scope. A mime type, when given, is the format the value is
     * written in.
     */
    public static MetadataType resolveExpressionType(String expression, String mimeType,
                                                     MuleEventMetadataType muleEventMetadataType,
                                                     TypeBindings typeBindings,
                                                     ExpressionLanguageMetadataService expressionLanguageMetadataService,
                                                     ExpressionLanguageMetadataService.MessageCallback messageCallback) {
        TypeBindings bindings = TypeUtils.buildTypeBindings(muleEventMetadataType, typeBindings);
        if (mimeType == null) {
            return expressionLanguageMetadataService.getOutputType(bindings, expression, messageCallback);
        }
        return expressionLanguageMetadataService.getOutputType(bindings, expression, mimeType, messageCallback);
    }

    public static MetadataType resolveExpressionType(String expression, EventType eventType, TypeBindings typeBindings,
                                                     ExpressionLanguageMetadataService expressionLanguageMetadataService,
                                                     ExpressionLanguageMetadataService.MessageCallback messageCallback) {
        return resolveExpressionType(expression, null, TypeUtils.asMuleEventMetadataType(eventType).build(), typeBindings,
                                     expressionLanguageMetadataService, messageCallback);
    }

    /**
     * Adds to the builder what the event must hold for the expression to give a value of the
     * expected type.
     */
    public static void resolveInputEventType(String expression,
                                             ExpressionLanguageMetadataService expressionLanguageMetadataService,
                                             MetadataType expectedOutputMetadataType,
                                             MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder,
                                             ExpressionLanguageMetadataService.MessageCallback messageCallback) {
        expressionLanguageMetadataService.getInputType(expression, expectedOutputMetadataType, muleEventMetadataTypeBuilder,
                                                       messageCallback);
    }
}
