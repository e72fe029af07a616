/*
 * Types a node that sets the message payload by handing the base resolver a builder step that
 * fills in only the payload. The payload's type comes from the expression builder the base class
 * resolves for this node.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import java.util.function.Consumer;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.event.MuleEventExprBuilder;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;

public class SetPayloadTypeResolver extends SetMuleEventDataTypeResolver
{

    @Override
    protected Consumer<MuleEventExprBuilder> getMuleEventExprBuilderConsumer(MessageProcessorNode messageProcessorNode, final EventType inputEventType,
                                                                             final TypingMuleAstVisitor typingMuleAstVisitor, final TypingMuleAstVisitorContext visitorContext)
    {
        // The consumer runs later against the event builder the base class supplies. It descends
        // into the message's value and sets its payload from resolveExprBuilder. The input event
        // type, visitor and context are accepted but not read here.
        return (muleEventExprBuilder) -> muleEventExprBuilder.message(m -> m.value(message -> message.payload(resolveExprBuilder(messageProcessorNode))));
    }
}
