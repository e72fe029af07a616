package org.mule.datasense.impl.phases.typing.resolver;

import java.util.function.Consumer;

import org.mule.datasense.impl.model.annotations.MuleEventExprAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.event.MuleEventExpr;
import org.mule.datasense.impl.model.event.MuleEventExprBuilder;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;

/**
 * Types a transform from the event expression that TransformAnnotator parsed and stored in a
 * MuleEventExprAnnotation. Without that annotation the transform sets nothing, so it uses and
 * defines an empty event.
 */
public class TransformTypeResolver extends SetDataTypeResolver {

    @Override
    protected MuleEventExpr getMuleEventExpr(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                             TypingMuleAstVisitor typingMuleAstVisitor,
                                             TypingMuleAstVisitorContext visitorContext) {
        return messageProcessorNode.getAnnotation(MuleEventExprAnnotation.class)
                .map(MuleEventExprAnnotation::getMuleEventExpr)
                .orElseGet(() -> super.getMuleEventExpr(messageProcessorNode, inputEventType, typingMuleAstVisitor, visitorContext));
    }

    /**
     * Only reached without a MuleEventExprAnnotation; the transform then sets nothing.
     */
    @Override
    protected Consumer<MuleEventExprBuilder> getMuleEventExprBuilderConsumer(MessageProcessorNode messageProcessorNode,
                                                                             EventType inputEventType,
                                                                             TypingMuleAstVisitor typingMuleAstVisitor,
                                                                             TypingMuleAstVisitorContext visitorContext) {
        return muleEventExprBuilder -> {
        };
    }
}
