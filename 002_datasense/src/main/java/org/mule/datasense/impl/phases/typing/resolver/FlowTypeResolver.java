/*
 * Types a flow by wrapping its processors between two synthetic marker nodes. generateAst builds a
 * node for the flow component whose children are, in order, a scope-in marker, the already parsed
 * child processors, and a scope-out marker. During typing, ScopeIn replaces the incoming event
 * type with the type the flow node declares it uses, when the MuleFlowAnnotation in the visitor
 * context leads to one, and records that type as defined. ScopeOut records the flow node's defined
 * type as used and passes its input through unchanged. The static lookups find the first direct
 * child carrying each marker identifier.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.MuleFlowAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.AstNodeBuilder;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.builder.MessageProcessorNodeBuilder;
import org.mule.datasense.impl.phases.builder.MuleAstParseProvider;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;

//TODO: DO WE NEED TO ADD POSSIBLE ERRORS AND ARTIFICIAL FAILURE CAPABILITY ???
//TODO: ALSO WE HAVE TEMPLATES THAT CAN BE REFERENCED !
public class FlowTypeResolver extends PipedChainTypeResolver {

  /**
   * Flow components are built as message processor nodes, which matches the builder that
   * generateAst returns.
   */
  @Override
  public Optional<ComponentModelType> getComponentModelType() {
    return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
  }

  @Override
  public Optional<MuleAstParseProvider> getParseProvider() {
    // The parser context argument is dropped; only the identifier, component, model type and the
    // already built child builders reach generateAst.
    return Optional.of((componentIdentifier, componentModel, componentModelType, messageProcessorNodeBuilders, muleAstParserContext) -> generateAst(componentIdentifier, componentModel, componentModelType, messageProcessorNodeBuilders));
  }

  /**
   * Streams only the direct children whose identifier equals the given one; deeper descendants are
   * not searched.
   */
  private static Stream<MessageProcessorNode> getMessageProcessorNodeWithComponentIdentifier(MessageProcessorNode messageProcessorNode, ComponentIdentifier componentIdentifier) {
    return messageProcessorNode
        .getMessageProcessorNodes()
        .filter(childMessageProcessorNode -> childMessageProcessorNode.getComponentIdentifier().equals(componentIdentifier));
  }

  /**
   * Empty when the node has no scope-in child, for example a node that generateAst did not build.
   */
  public static Optional<MessageProcessorNode> getScopeInMessageProcessorNode(MessageProcessorNode messageProcessorNode) {
    return getMessageProcessorNodeWithComponentIdentifier(messageProcessorNode, DefaultDataSense.COMPONENT_IDENTIFIER_FLOW_SCOPE_IN).findFirst();
  }

  /**
   * Empty when the node has no scope-out child; when several match, the first in child order wins.
   */
  public static Optional<MessageProcessorNode> getScopeOutMessageProcessorNode(MessageProcessorNode messageProcessorNode) {
    return getMessageProcessorNodeWithComponentIdentifier(messageProcessorNode, DefaultDataSense.COMPONENT_IDENTIFIER_FLOW_SCOPE_OUT).findFirst();
  }

  private Optional<AstNodeBuilder> generateAst(ComponentIdentifier componentIdentifier, ComponentAst componentModel, ComponentModelType componentModelType, List<MessageProcessorNodeBuilder> messageProcessorNodeBuilders) {
    // The flow node and both markers are configured with the same component, so the markers
    // resolve against the flow's own parameters.
    MessageProcessorNodeBuilder messageProcessorNodeBuilder = new MessageProcessorNodeBuilder(componentIdentifier);
    messageProcessorNodeBuilder.config(componentModel);
    messageProcessorNodeBuilder.componentModelType(componentModelType);
    // The scope-in marker is added before the children, so the piped chain types it first and its
    // event type feeds the first real processor.
    messageProcessorNodeBuilder.messageProcessor(DefaultDataSense.COMPONENT_IDENTIFIER_FLOW_SCOPE_IN,
                                                 m -> {
                                                   m.config(componentModel);
                                                   // Marked synthetic because it is generated here
                                                   // rather than parsed from a child element.
                                                   m.synthetic();
                                                 });
    messageProcessorNodeBuilders.forEach(messageProcessorNodeBuilder::messageProcessor);
    // Added after every child, so it closes the chain.
    messageProcessorNodeBuilder.messageProcessor(DefaultDataSense.COMPONENT_IDENTIFIER_FLOW_SCOPE_OUT,
                                                 m -> {
                                                   m.config(componentModel);
                                                   m.synthetic();
                                                 });

    return Optional.of(messageProcessorNodeBuilder);
  }

  /**
   * Resolver for the scope-in marker; the type it returns is where the flow's processor chain
   * starts.
   */
  public static class ScopeIn extends SingleNodeTypeResolver {

    /**
     * Walks from the context's flow annotation to the flow node and then to its
     * UsesTypeAnnotation; if any link is missing, the incoming event type is kept. Example: if the
     * flow node uses an event with a string payload, that event type replaces whatever type
     * reached the marker.
     */
    @Override
    protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext) {
      //TODO: REQUIRE THIS TO BE SPECIFIED (MAYBE THERE ARE CASES WHERE TYPE NOT SPECIFIED)
      inputEventType = visitorContext
          .getAnnotation(MuleFlowAnnotation.class)
          .map(MuleFlowAnnotation::getMuleFlowNode)
          .flatMap(muleFlowNode -> muleFlowNode.getAnnotation(UsesTypeAnnotation.class))
          .map(UsesTypeAnnotation::getUsesEventType)
          .orElse(inputEventType);
      // Recording the chosen type as defined lets later phases read what this marker produced.
      messageProcessorNode.annotate(new DefinesTypeAnnotation(inputEventType));

      return inputEventType;
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
      return true;
    }
  }

  /**
   * Resolver for the scope-out marker; it records an annotation and does not alter the chain's
   * type.
   */
  public static class ScopeOut extends SingleNodeTypeResolver {

    @Override
    protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext) {
      // Follows the same annotation path to the flow node's DefinesTypeAnnotation; when any step
      // is missing, an empty EventType is used, so the marker is still annotated.
      EventType eventType = visitorContext
          .getAnnotation(MuleFlowAnnotation.class)
          .map(MuleFlowAnnotation::getMuleFlowNode)
          .flatMap(muleFlowNode -> muleFlowNode.getAnnotation(DefinesTypeAnnotation.class))
          .map(DefinesTypeAnnotation::getDefinesEventType)
          .orElse(new EventType());

      // Mirrors ScopeIn: the flow's defined type is recorded here as the type this marker uses.
      messageProcessorNode.annotate(new UsesTypeAnnotation(eventType));

      // The incoming type is returned unchanged, so the chain's result stays what the last real
      // processor produced.
      return inputEventType;
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
      return true;
    }
  }

}
