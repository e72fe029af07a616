/*
 * Types processors that set parts of the event from expressions. resolve gets the event expression
 * from getMuleEventExpr, which subclasses may override, and resolves two types with one shared
 * ResolveTypeContext. The defined type comes from evaluating the expression over the input event.
 * The used type comes from asking what the expression reads to produce that definition. Both are
 * stored as node annotations, and only the defined event is returned.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import java.util.Optional;
import java.util.function.Consumer;

import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.event.MuleEventExpr;
import org.mule.datasense.impl.model.event.MuleEventExprBuilder;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;

/**
 * Base for processors that set parts of the event from expressions. Subclasses describe what is
 * set through a MuleEventExprBuilder consumer; the built expression is then typed against the
 * input event.
 */
public abstract class SetDataTypeResolver extends SingleNodeTypeResolver {

    @Override
    public Optional<ComponentModelType> getComponentModelType() {
        return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
    }

    protected abstract Consumer<MuleEventExprBuilder> getMuleEventExprBuilderConsumer(MessageProcessorNode messageProcessorNode,
                                                                                      EventType inputEventType,
                                                                                      TypingMuleAstVisitor typingMuleAstVisitor,
                                                                                      TypingMuleAstVisitorContext visitorContext);

    /**
     * A fresh builder is handed to the subclass consumer and then built.
     */
    protected MuleEventExpr getMuleEventExpr(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                             TypingMuleAstVisitor typingMuleAstVisitor,
                                             TypingMuleAstVisitorContext visitorContext) {
        MuleEventExprBuilder muleEventExprBuilder = new MuleEventExprBuilder();
        // Whatever the consumer leaves unset stays unset in the built expression; an empty
        // consumer yields an expression that sets nothing.
        getMuleEventExprBuilderConsumer(messageProcessorNode, inputEventType, typingMuleAstVisitor, visitorContext)
                .accept(muleEventExprBuilder);
        return muleEventExprBuilder.build();
    }

    /**
     * Defines what the expression produces from the input event, and uses what the expression
     * reads to produce that. Both are recorded on the node; the defined event is returned.
     */
    @Override
    protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext) {
        MuleEventExpr muleEventExpr = getMuleEventExpr(messageProcessorNode, inputEventType, typingMuleAstVisitor, visitorContext);
        // The callback factory is bound to this node's location, so warnings and errors raised
        // while typing the expression are reported against this processor.
        ResolveTypeContext resolveTypeContext =
                new ResolveTypeContext(visitorContext.getExpressionLanguageMetadataService(),
                                       createMessageCallbackFactory(visitorContext.getAstNotification(),
                                                                    messageProcessorNode.getAstNodeLocation()),
                                       visitorContext.getTypeBindings());

        // The input event is converted to a metadata type for the expression and the result
        // converted back, giving the event the expression produces.
        EventType definesEventType =
                TypeUtils.asEventType(muleEventExpr.resolveType(TypeUtils.asMuleEventMetadataType(inputEventType).build(),
                                                                resolveTypeContext));
        // The used type is resolved against the defined event rather than the raw input, so it
        // covers only what the expression reads to produce that definition.
        EventType usesEventType =
                TypeUtils.asEventType(muleEventExpr.resolveInputType(TypeUtils.asMuleEventMetadataType(definesEventType).build(),
                                                                     resolveTypeContext));

        // Both annotations are set on every call, so a node typed again has its uses and defines
        // replaced by the latest result, if annotate replaces by annotation class.
        messageProcessorNode.annotate(new UsesTypeAnnotation(usesEventType));
        messageProcessorNode.annotate(new DefinesTypeAnnotation(definesEventType));
        return definesEventType;
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
        // Every node handled here propagates, whatever its configuration.
        return true;
    }
}
