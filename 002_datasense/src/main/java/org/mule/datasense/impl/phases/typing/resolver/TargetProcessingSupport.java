/*
 * Builds the event type that results when a processor writes its result to a target variable, or
 * to the payload. The public processTarget overloads all funnel into the one taking a
 * MuleEventMetadataType. When an EventType is passed, it is converted first, and a missing
 * mimeType becomes null. That method chooses a case, then merges the parts built by the private
 * helpers. These are the existing variables, optionally the attributes, and one VarDecl for the
 * target.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import java.util.Optional;
import java.util.stream.Stream;

import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.model.types.VarDecl;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.datasense.impl.util.ExpressionLanguageUtils;
import org.mule.datasense.impl.util.MessageCallbackFactory;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

public class TargetProcessingSupport
{

    /**
     * With a target value expression, its type is computed by the expression language metadata
     * service against the incoming event and the context's type bindings. Errors are reported
     * through a callback created for that expression. Without one, the target's type is the
     * event's whole message type, or an empty message.
     */
    private MetadataType resolveTargetMetadataType(MuleEventMetadataType muleEventMetadataType, String targetValue, String mimeType, TypingMuleAstVisitorContext visitorContext, MessageCallbackFactory messageCallbackFactory)
    {
        final ExpressionLanguageMetadataService expressionLanguageMetadataService = visitorContext.getExpressionLanguageMetadataService();
        return Optional.ofNullable(targetValue).map(targetValueExpression -> {
            return ExpressionLanguageUtils.resolveExpressionType(
                    targetValueExpression,
                    mimeType,
                    muleEventMetadataType,
                    visitorContext.getTypeBindings(),
                    expressionLanguageMetadataService,
                    messageCallbackFactory.createMessageCallback(targetValueExpression));
        }).orElse(TypeUtils.asMessageMetadataTypeOrEmptyMessage(muleEventMetadataType.getMessageType()));
    }

    private EventType resolveTargetEventType(String target, String targetValue, String mimeType, MuleEventMetadataType muleEventMetadataType, TypingMuleAstVisitorContext visitorContext, MessageCallbackFactory messageCallbackFactory)
    {
        // Helper get the value from the target
        MetadataType targetMetadataType = resolveTargetMetadataType(muleEventMetadataType, targetValue, mimeType, visitorContext, messageCallbackFactory);
        // Wraps the target type as a single declaration named by target, so it can be merged like
        // any other EventType.
        return new EventType(Stream.of(new VarDecl(target, targetMetadataType)));
    }

    private EventType resolveVariablesEventType(MuleEventMetadataType muleEventMetadataType)
    {
        // Turns each field of the event's variables object into a VarDecl named by the field key's
        // local part, keeping its type.
        return new EventType(muleEventMetadataType.getVariables().getFields().stream().map(objectFieldType -> new VarDecl(objectFieldType.getKey().getName().getLocalPart(), objectFieldType.getValue())));
    }

    private EventType resolveAttributesEventType(MuleEventMetadataType muleEventMetadataType)
    {
        // Yields a single "#attributes#" declaration when the message has an attributes type, else
        // an empty EventType.
        return muleEventMetadataType.getMessageType().getAttributesType().map(attributesType -> new EventType(Stream.of(new VarDecl("#attributes#", attributesType)))).orElse(new EventType());
    }

    public EventType processTarget(String target, String targetValue, String mimeType, MuleEventMetadataType muleEventMetadataType, TypingMuleAstVisitorContext visitorContext, MessageCallbackFactory messageCallbackFactory)
    {
        // No target and no mime type means nothing is redirected, so the incoming event type is
        // returned as is.
        if (target == null && mimeType == null)
        {
            return TypeUtils.asEventType(muleEventMetadataType);
        }
        boolean includeAttributes = false;
        // Reaching here with no target implies a mime type was given. The payload is then retyped
        // by evaluating "payload" under that mime type and stored as "#payload#", with attributes
        // kept. Example: target null, mimeType "application/json" yields the variables,
        // "#attributes#" and "#payload#".
        if (target == null)
        {
            target = "#payload#";
            targetValue = "payload";
            includeAttributes = true;
        }
        EventType eventType = resolveVariablesEventType(muleEventMetadataType);
        if (includeAttributes)
        {
            eventType = TypeUtils.merge(eventType, resolveAttributesEventType(muleEventMetadataType));
        }
        // With a named target, only the variables plus the target declaration are merged. Example:
        // target "result", targetValue null gives the variables plus "result" typed as the whole
        // message.
        return TypeUtils.merge(eventType, resolveTargetEventType(target, targetValue, mimeType, muleEventMetadataType, visitorContext, messageCallbackFactory));
    }

    public EventType processTarget(String target, String targetValue, MuleEventMetadataType muleEventMetadataType, TypingMuleAstVisitorContext visitorContext, MessageCallbackFactory messageCallbackFactory)
    {
        return processTarget(target, targetValue, null, muleEventMetadataType, visitorContext, messageCallbackFactory);
    }

    public EventType processTarget(String target, String targetValue, String mimeType, EventType eventType, TypingMuleAstVisitorContext visitorContext, MessageCallbackFactory messageCallbackFactory)
    {
        // Converts the EventType to a MuleEventMetadataType so the main overload can read its
        // message and variables.
        final MuleEventMetadataType muleEventMetadataType = TypeUtils.asMuleEventMetadataType(eventType).build();
        return processTarget(target, targetValue, mimeType, muleEventMetadataType, visitorContext, messageCallbackFactory);
    }

    public EventType processTarget(String target, String targetValue, EventType eventType, TypingMuleAstVisitorContext visitorContext, MessageCallbackFactory messageCallbackFactory)
    {
        return processTarget(target, targetValue, null, eventType, visitorContext, messageCallbackFactory);
    }
}
