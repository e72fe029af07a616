/*
 * Types an aggregator listener source by reusing the inner event type computed for the aggregator
 * it names. It reads the aggregatorName parameter and looks up the processor of that name in the
 * application taken from the context's MuleApplicationAnnotation. Before reading that processor's
 * InnerUsesTypeAnnotation, it forces the flow that contains the aggregator to be typed, so the
 * annotation has a chance to exist. The result becomes the node's DefinesTypeAnnotation and its
 * return value. A missing application, name, aggregator or annotation yields an empty EventType.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import java.util.Optional;

import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.InnerUsesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.MuleApplicationAnnotation;
import org.mule.datasense.impl.model.annotations.TypesResolvedAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.runtime.api.component.location.ComponentLocation;

public class AggregatorListenerTypeResolver extends PassThroughTypeResolver {

  /**
   * Read from the "General" parameter group of the listener's component model.
   */
  public final static String PARAMETER_AGGREGATOR_REF =
      "aggregatorName";

  /**
   * A flow is typed here only if it has no TypesResolvedAnnotation, so a flow that is already
   * typed, or is still being typed further up the stack, is not entered again. Typing runs in a
   * fresh context that has the application annotated, reports to the same AstNotification, and
   * uses TypeUtils.createEventType(null) as input. The returned type is dropped; the point is the
   * annotations left on the flow's nodes.
   */
  private void ensureMuleFlowNodeTypesResolved(MuleFlowNode muleFlowNode,
                                               MuleApplicationNode muleApplicationNode,
                                               TypingMuleAstVisitor typingMuleAstVisitor,
                                               TypingMuleAstVisitorContext visitorContext) {
    final Optional<TypesResolvedAnnotation> typesResolvedAnnotation =
        muleFlowNode.getAnnotation(TypesResolvedAnnotation.class);

    if (!typesResolvedAnnotation.isPresent()) {
      typingMuleAstVisitor.resolveType(
                                       muleFlowNode,
                                       TypeUtils.createEventType(null),
                                       visitorContext.getAstNotification(),
                                       muleApplicationNode);
    }
  }

  private void ensureComponentLocationTypesResolved(MuleApplicationNode muleApplicationNode,
                                                    ComponentLocation componentLocation,
                                                    TypingMuleAstVisitor typingMuleAstVisitor,
                                                    TypingMuleAstVisitorContext visitorContext) {
    // The root container name of the aggregator's location is used as the flow name; if no flow
    // has that name, nothing is typed.
    final String rootContainerName = componentLocation.getRootContainerName();
    muleApplicationNode
        .findMuleFlowNode(rootContainerName)
        .ifPresent(muleFlowNode -> ensureMuleFlowNodeTypesResolved(muleFlowNode,
                                                                   muleApplicationNode,
                                                                   typingMuleAstVisitor, visitorContext));
  }

  private Optional<MessageProcessorNode> findAggregatorMessageProcessorNode(String aggregatorRef,
                                                                            MuleApplicationNode muleApplicationNode,
                                                                            TypingMuleAstVisitor typingMuleAstVisitor,
                                                                            TypingMuleAstVisitorContext visitorContext) {
    // An empty lookup result is returned unchanged and triggers no flow typing.
    final Optional<MessageProcessorNode> messageProcessorNodeOptional =
        muleApplicationNode.findMessageProcessorNodeByName(aggregatorRef);

    if (messageProcessorNodeOptional.isPresent()) {
      ComponentLocation componentLocation =
          messageProcessorNodeOptional.get().getComponentModel().getLocation();
      ensureComponentLocationTypesResolved(muleApplicationNode, componentLocation,
                                           typingMuleAstVisitor, visitorContext);
    }

    return messageProcessorNodeOptional;
  }

  private Optional<EventType> resolveAggregatorEventType(String aggregatorRef,
                                                         MuleApplicationNode muleApplicationNode,
                                                         TypingMuleAstVisitor typingMuleAstVisitor,
                                                         TypingMuleAstVisitorContext visitorContext) {
    // A listener with no aggregator name gives an empty result, which the caller turns into an
    // empty EventType.
    if (aggregatorRef == null) {
      return Optional.empty();
    }

    // If the aggregator's flow was skipped because it is still in progress and the aggregator
    // itself has not been visited yet, the node has no InnerUsesTypeAnnotation and the result is
    // empty.
    return findAggregatorMessageProcessorNode(aggregatorRef, muleApplicationNode,
                                              typingMuleAstVisitor, visitorContext)
                                                  .flatMap(messageProcessorNode -> messageProcessorNode
                                                      .getAnnotation(InnerUsesTypeAnnotation.class))
                                                  .map(InnerUsesTypeAnnotation::getUsesEventType);
  }

  private EventType resolveEventType(MessageProcessorNode messageProcessorNode,
                                     TypingMuleAstVisitor typingMuleAstVisitor,
                                     TypingMuleAstVisitorContext visitorContext) {
    // The application is present only when typing began at visit(MuleApplicationNode) or at the
    // resolveType overload that takes the application; otherwise the listener gets an empty type.
    final MuleApplicationNode muleApplicationNode =
        visitorContext.getAnnotation(MuleApplicationAnnotation.class)
            .map(MuleApplicationAnnotation::getMuleApplicationNode)
            .orElse(null);

    if (muleApplicationNode == null) {
      return new EventType();
    }

    // The right side of the parameter's value is taken as the aggregator name, and a missing
    // component model gives an empty EventType.
    return Optional.ofNullable(messageProcessorNode.getComponentModel())
        .flatMap(componentModel -> resolveAggregatorEventType(
                                                              (String) componentModel.getParameter(
                                                                                                   "General",
                                                                                                   PARAMETER_AGGREGATOR_REF)
                                                                  .getValue().getRight(),
                                                              muleApplicationNode, typingMuleAstVisitor,
                                                              visitorContext))
        .orElse(new EventType());
  }

  @Override
  protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                              TypingMuleAstVisitor typingMuleAstVisitor,
                              TypingMuleAstVisitorContext visitorContext) {

    // Listener does not use any type bindings
    messageProcessorNode.annotate(new UsesTypeAnnotation(new EventType()));

    // Computed after the empty UsesTypeAnnotation is set, and may type another whole flow on the
    // way.
    final EventType eventType = resolveEventType(messageProcessorNode, typingMuleAstVisitor, visitorContext);

    // This defines type of this message processor node replacing its downstream
    messageProcessorNode.annotate(new DefinesTypeAnnotation(eventType));

    return eventType;
  }

  @Override
  public Optional<ComponentModelType> getComponentModelType() {
    // Registers the listener as a message source node rather than a message processor node.
    return Optional.of(ComponentModelType.MESSAGE_SOURCE_NODE);
  }

}
