package org.mule.datasense.impl.phases.typing.resolver;

import java.util.Optional;
import java.util.function.Consumer;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.event.ExprBuilder;
import org.mule.datasense.impl.model.event.LiteralValueExprBuilder;
import org.mule.datasense.impl.model.event.MuleEventExprBuilder;
import org.mule.datasense.impl.model.event.SimpleExprBuilder;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.runtime.api.functional.Either;

/**
 * Sets the message payload from the "value" parameter, as set-payload does, and the message
 * attributes from the "attributes" parameter of the same group.
 */
public class SetPayloadAttributesTypeResolver extends SetMuleEventDataTypeResolver {

    private static final String FIELD_ATTRIBUTES = "attributes";

    /**
     * A left value becomes an expression builder and a right value a literal builder. Without a
     * value the attributes are left unset.
     */
    private Optional<ExprBuilder> resolveAttributesExprBuilder(MessageProcessorNode messageProcessorNode) {
        Either<String, String> attributesValue = messageProcessorNode.getComponentModel()
                .getParameter("General", FIELD_ATTRIBUTES)
                .getValue();
        return Optional.ofNullable((ExprBuilder) attributesValue
                .mapLeft(SimpleExprBuilder::new)
                .mapRight(LiteralValueExprBuilder::new)
                .getValue()
                .orElse(null));
    }

    @Override
    protected Consumer<MuleEventExprBuilder> getMuleEventExprBuilderConsumer(MessageProcessorNode messageProcessorNode,
                                                                             EventType inputEventType,
                                                                             TypingMuleAstVisitor typingMuleAstVisitor,
                                                                             TypingMuleAstVisitorContext visitorContext) {
        return muleEventExprBuilder -> muleEventExprBuilder.message(m -> m.value(message -> {
            message.payload(resolveExprBuilder(messageProcessorNode));
            resolveAttributesExprBuilder(messageProcessorNode).ifPresent(message::attributes);
            return message;
        }));
    }
}
