/*
 * Types a test processor that empties the payload. The resulting event expression declares a null
 * type for the message payload, and every other behaviour is inherited.
 */
package org.mule.datasense.impl.phases.typing.resolver.munit;

import java.util.function.Consumer;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.event.LiteralTypeExprBuilder;
import org.mule.datasense.impl.model.event.MuleEventExprBuilder;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.SetDataTypeResolver;

public class MUnitSetNullPayloadTypeResolver extends SetDataTypeResolver {

  @Override
  protected Consumer<MuleEventExprBuilder> getMuleEventExprBuilderConsumer(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                                                           TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext) {
    // The builder is entered through message, then value, then payload. The literal wraps a
    // freshly built null metadata type.
    return muleEventExprBuilder -> muleEventExprBuilder.message(m -> m.value(m1 -> m1.payload(new LiteralTypeExprBuilder(TypesHelper.getTypeBuilder().nullType().build()))));
  }

}
