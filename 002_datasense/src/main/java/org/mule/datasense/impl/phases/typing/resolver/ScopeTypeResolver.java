/*
 * Base for resolvers of scope nodes. Its parse provider wraps the scope's children between two
 * synthetic nodes whose identifiers are passed to the constructor. resolve then pipes event types
 * through all children in order, so the scope-in node is typed first and the scope-out node last.
 * ScopeIn replaces the incoming type with the type the enclosing flow node uses, and ScopeOut
 * records the type that flow node defines. The scope itself reports no propagation.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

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
import org.mule.datasense.impl.util.MutableHolder;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.util.Preconditions;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Base class for all scope nodes.
 *
 */
public abstract class ScopeTypeResolver extends StructuralNodeTypeResolver {

  /**
   * Identifiers for the synthetic entry and exit nodes that generateAst inserts and the lookup
   * methods search for; both are required at construction.
   */
  private final ComponentIdentifier componentIdentiferScopeIn;
  private final ComponentIdentifier componentIdentiferScopeOut;

  public ScopeTypeResolver(ComponentIdentifier componentIdentiferScopeIn,
                           ComponentIdentifier componentIdentiferScopeOut) {
    Preconditions.checkNotNull(componentIdentiferScopeIn, "ScopeIn identifier not provided.");
    Preconditions.checkNotNull(componentIdentiferScopeOut, "ScopeOut identifier not provided.");
    this.componentIdentiferScopeIn = componentIdentiferScopeIn;
    this.componentIdentiferScopeOut = componentIdentiferScopeOut;
  }

  public ComponentIdentifier getComponentIdentiferScopeIn() {
    return componentIdentiferScopeIn;
  }

  public ComponentIdentifier getComponentIdentiferScopeOut() {
    return componentIdentiferScopeOut;
  }

  @Override
  public Optional<ComponentModelType> getComponentModelType() {
    return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
  }

  @Override
  protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
    return false;
  }

  @Override
  protected boolean isScope() {
    return true;
  }

  @Override
  protected EventType resolve(MessageProcessorNode messageProcessorNode,
                              EventType inputEventType,
                              TypingMuleAstVisitor typingMuleAstVisitor,
                              TypingMuleAstVisitorContext typingMuleAstVisitorContext) {
    List<MessageProcessorNode> messageProcessorNodes = messageProcessorNode.getMessageProcessorNodes()
        .collect(Collectors.toList());

    // Stays empty until the first child is resolved, which lets the first child take the scope's
    // own input.
    MutableHolder<EventType> previousEventType = new MutableHolder<>();
    for (MessageProcessorNode pipedMessageProcessorNode : messageProcessorNodes) {
      // Previous event-type is the input of the next MP
      EventType pipedInputEvent = previousEventType.getValue().orElse(inputEventType);
      EventType eventType = typingMuleAstVisitor.resolveType(pipedMessageProcessorNode, pipedInputEvent,
                                                             typingMuleAstVisitorContext);
      previousEventType.setValue(eventType);
    }

    // Builds a new EventType from the last child's variable declarations, or from the input's when
    // the scope has no children.
    EventType outputEventType = new EventType(previousEventType.getValue().map(lastEventType -> lastEventType.getVarDecls())
        .orElse(inputEventType.getVarDecls()));

    return outputEventType;
  }

  @Override
  public Optional<MuleAstParseProvider> getParseProvider() {
    // The parse context argument is ignored; generateAst needs only the identifier, model, model
    // type and child builders.
    return Optional.of((componentIdentifier,
                        componentModel,
                        componentModelType,
                        messageProcessorNodeBuilders,
                        muleAstParserContext) -> generateAst(componentIdentifier, componentModel, componentModelType,
                                                             messageProcessorNodeBuilders));
  }

  private static Stream<MessageProcessorNode> getMessageProcessorNodeWithComponentIdentifier(MessageProcessorNode messageProcessorNode,
                                                                                             ComponentIdentifier componentIdentifier) {
    // Looks only at direct children and compares identifiers with equals.
    return messageProcessorNode.getMessageProcessorNodes()
        .filter(childMessageProcessorNode -> childMessageProcessorNode.getComponentIdentifier().equals(componentIdentifier));
  }

  public Optional<MessageProcessorNode> getScopeInMessageProcessorNode(MessageProcessorNode messageProcessorNode) {
    // If several children match, the first in child order is returned.
    return getMessageProcessorNodeWithComponentIdentifier(messageProcessorNode, getComponentIdentiferScopeIn()).findFirst();
  }

  public Optional<MessageProcessorNode> getScopeOutMessageProcessorNode(MessageProcessorNode messageProcessorNode) {
    return getMessageProcessorNodeWithComponentIdentifier(messageProcessorNode, getComponentIdentiferScopeOut()).findFirst();
  }

  private Optional<AstNodeBuilder> generateAst(ComponentIdentifier componentIdentifier,
                                               ComponentAst componentModel,
                                               ComponentModelType componentModelType,
                                               List<MessageProcessorNodeBuilder> messageProcessorNodeBuilders) {
    // The wrapper node gets the scope's component identifier, configuration and model type.
    MessageProcessorNodeBuilder messageProcessorNodeBuilder = new MessageProcessorNodeBuilder(componentIdentifier);
    messageProcessorNodeBuilder.config(componentModel);
    messageProcessorNodeBuilder.componentModelType(componentModelType);
    // Children are registered in a fixed order: scope-in, the parsed children, then scope-out, so
    // resolve's piping starts at scope-in and ends at scope-out. Both synthetic nodes share the
    // scope's component model.
    messageProcessorNodeBuilder.messageProcessor(getComponentIdentiferScopeIn(), m -> {
      m.config(componentModel);
      m.synthetic();
    });
    messageProcessorNodeBuilders.forEach(messageProcessorNodeBuilder::messageProcessor);
    messageProcessorNodeBuilder.messageProcessor(getComponentIdentiferScopeOut(), m -> {
      m.config(componentModel);
      m.synthetic();
    });
    return Optional.of(messageProcessorNodeBuilder);
  }

  protected static class ScopeIn extends SingleNodeTypeResolver {

    @Override
    protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext) {
      // The input is replaced only when the context carries a MuleFlowAnnotation whose flow node
      // has a UsesTypeAnnotation; otherwise the incoming type passes through.
      inputEventType = visitorContext
          .getAnnotation(MuleFlowAnnotation.class)
          .map(MuleFlowAnnotation::getMuleFlowNode)
          .flatMap(muleFlowNode -> muleFlowNode.getAnnotation(UsesTypeAnnotation.class))
          .map(usesTypeAnnotation -> usesTypeAnnotation.getUsesEventType())
          .orElse(inputEventType);
      // The chosen type is both defined here and returned, so the first real child of the scope
      // starts from it.
      messageProcessorNode.annotate(new DefinesTypeAnnotation(inputEventType));
      return inputEventType;
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
      return true;
    }

  }

  protected static class ScopeOut extends SingleNodeTypeResolver {

    @Override
    protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext) {
      // Reads the type the enclosing flow node defines, falling back to an empty EventType when
      // the flow annotation or its DefinesTypeAnnotation is absent.
      EventType eventType = visitorContext
          .getAnnotation(MuleFlowAnnotation.class)
          .map(MuleFlowAnnotation::getMuleFlowNode)
          .flatMap(muleFlowNode -> muleFlowNode.getAnnotation(DefinesTypeAnnotation.class))
          .map(definesTypeAnnotation -> definesTypeAnnotation.getDefinesEventType())
          .orElse(new EventType());
      messageProcessorNode.annotate(new UsesTypeAnnotation(eventType));
      // Only records what it uses; the event coming from the last child is passed on unchanged.
      return inputEventType;
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
      return true;
    }

  }
}
