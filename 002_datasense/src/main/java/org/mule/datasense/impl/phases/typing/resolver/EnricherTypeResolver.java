/*
 * Types an enricher-style processor. Its first nested processor is typed against the incoming
 * event. An expression parsed from the enclosing component model then maps that nested result onto
 * the event parts the enricher writes. The returned type is the input event merged with that
 * definition. The expected-type pass runs the same parsed expression in reverse to find what the
 * nested processor must produce. Both passes build a ResolveTypeContext from their visitor
 * context's expression language service, notification callback and type bindings.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import java.util.Optional;

import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.event.MuleEventExpr;
import org.mule.datasense.impl.model.event.MuleEventExprBuilder;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitor;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitorContext;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.enricher.EnricherParser;
import org.mule.metadata.message.api.MuleEventMetadataType;

public class EnricherTypeResolver extends SingleNodeTypeResolver {

  /**
   * Both passes use this parser, and each call parses the component model again rather than
   * reusing an earlier expression.
   */
  private final EnricherParser enricherParser = new EnricherParser();

  @Override
  protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                              TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext typingMuleAstVisitorContext) {
    EventType outputEventType = new EventType();
    // Only the first nested processor is typed. When there is none, the output stays an empty
    // EventType, and the node then defines nothing.
    MessageProcessorNode nestedMessageProcessorNode = messageProcessorNode.getMessageProcessorNodes()
        .findFirst()
        .orElse(null);

    if (nestedMessageProcessorNode != null) {
      EventType nestedEventType = typingMuleAstVisitor.resolveType(nestedMessageProcessorNode, inputEventType,
                                                                   typingMuleAstVisitorContext);
      MuleEventExprBuilder muleEventExprBuilder = enricherParser.parse(messageProcessorNode.getComponentModel());
      MuleEventExpr muleEventExpr = muleEventExprBuilder.build();
      ResolveTypeContext resolveTypeContext = new ResolveTypeContext(typingMuleAstVisitorContext
          .getExpressionLanguageMetadataService(), createMessageCallbackFactory(typingMuleAstVisitorContext
              .getAstNotification(), messageProcessorNode.getAstNodeLocation()),
                                                                     typingMuleAstVisitorContext.getTypeBindings());
      // The expression reads the nested processor's output event and yields only the event shape
      // the enricher writes, not the full event.
      MuleEventMetadataType muleEventMetadataType =
          muleEventExpr.resolveType(TypeUtils.asMuleEventMetadataType(nestedEventType).build(), resolveTypeContext);
      outputEventType = TypeUtils.asEventType(muleEventMetadataType);
    }

    // do not use the previous value
    messageProcessorNode.annotate(new UsesTypeAnnotation(new EventType()));
    // Only the enriched part is recorded as defined, so later phases see what this node adds
    // rather than the whole input event.
    messageProcessorNode.annotate(new DefinesTypeAnnotation(outputEventType));

    // With no nested processor the defined part is empty, so the result is the input event merged
    // with an empty type.
    return TypeUtils.merge(inputEventType, outputEventType);
  }

  @Override
  protected EventType resolveInnerExpectedOutputEventType(EventType expectedOutputEventType,
                                                          EventType expectedOutputInnerEventType,
                                                          MessageProcessorNode messageProcessorNode,
                                                          ExpectedAstVisitor expectedAstVisitor,
                                                          ExpectedAstVisitorContext visitorContext) {

    MuleEventExprBuilder muleEventExprBuilder = enricherParser.parse(messageProcessorNode.getComponentModel());
    MuleEventExpr muleEventExpr = muleEventExprBuilder.build();
    ResolveTypeContext resolveTypeContext =
        new ResolveTypeContext(visitorContext.getExpressionLanguageMetadataService(),
                               createMessageCallbackFactory(visitorContext.getAstNotification(),
                                                            messageProcessorNode.getAstNodeLocation()),
                               visitorContext.getTypeBindings());
    // resolveInputType works backwards: from the outer expected output it derives the event the
    // nested processor must produce to satisfy the enrichment.
    MuleEventMetadataType muleEventMetadataType =
        muleEventExpr.resolveInputType(TypeUtils.asMuleEventMetadataType(expectedOutputEventType).build(), resolveTypeContext);
    return TypeUtils.asEventType(muleEventMetadataType);
  }

  @Override
  protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
    // The node is not inspected, so every enricher is treated as propagating.
    return true;
  }

  /**
   * The nested processor's output does not go on; only the enriched part, defined above, does.
   */
  @Override
  protected boolean isSequential() {
    return false;
  }

  @Override
  public Optional<ComponentModelType> getComponentModelType() {
    // Declares that this resolver applies to message processor nodes.
    return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
  }
}
