/*
 * Types a test processor that sets the event, letting a parser fill the event expression from the
 * component's configuration. Whether the processor propagates is decided by a flag on that same
 * component.
 */
package org.mule.datasense.impl.phases.typing.resolver.munit;

import java.util.function.Consumer;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.event.MuleEventExprBuilder;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.SetDataTypeResolver;

public class MUnitSetEventTypeResolver extends SetDataTypeResolver {

  private static final String ATTR_CLONE_ORIGINAL_EVENT = "cloneOriginalEvent";

  private final MUnitSetEventParser mUnitSetEventParser = new MUnitSetEventParser();

  @Override
  protected Consumer<MuleEventExprBuilder> getMuleEventExprBuilderConsumer(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                                                           TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext) {
    // Parsing is deferred until the returned consumer is applied to a builder.
    return muleEventExprBuilder -> mUnitSetEventParser.parse(messageProcessorNode.getComponentModel(), muleEventExprBuilder);
  }

  protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
    // Reads the cloneOriginalEvent parameter of the General group. Its right-hand value is cast
    // and unboxed, so it must be a non-null Boolean.
    return (Boolean) messageProcessorNode.getComponentModel().getParameter("General", ATTR_CLONE_ORIGINAL_EVENT).getValue().getRight();
  }

}
