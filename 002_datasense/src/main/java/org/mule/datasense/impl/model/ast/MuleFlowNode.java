/*
 * Node for one flow, built from a non-null ComponentAst whose component id becomes the node name,
 * or null when the model has no id. It may carry a root message processor node, and a parent node
 * can be set after construction. It keeps its own index of message processor nodes keyed by
 * ComponentLocation, which callers fill through register; lookups scan that index and compare
 * location strings.
 */
package org.mule.datasense.impl.model.ast;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.ast.api.ComponentAst;

public class MuleFlowNode extends BaseAstNode {

  private final MessageProcessorNode rootMessageProcessorNode;
  private final ComponentAst componentModel;
  private AstNode parentAstNode;
  private final Map<ComponentLocation, MessageProcessorNode> messageProcessorNodeMap;

  public MuleFlowNode(ComponentIdentifier componentIdentifier, ComponentAst componentModel, MessageProcessorNode rootMessageProcessorNode) {
    super(componentIdentifier);
    this.componentModel = componentModel;
    // Runs before setName, so a null model fails at this check rather than at getComponentId.
    Preconditions.checkNotNull(componentModel);
    setName(componentModel.getComponentId().orElse(null));
    this.rootMessageProcessorNode = rootMessageProcessorNode;
    this.messageProcessorNodeMap = new HashMap<>();
  }

  public MuleFlowNode(ComponentIdentifier componentIdentifier, ComponentAst componentModel) {
    this(componentIdentifier, componentModel, null);
  }

  public AstNode getParentAstNode() {
    return parentAstNode;
  }

  public ComponentAst getComponentModel() {
    return componentModel;
  }

  /**
   * Neither constructor sets the parent, so getParentAstNode returns null until this is called.
   */
  public void setParentAstNode(AstNode parentAstNode) {
    this.parentAstNode = parentAstNode;
  }

  public Optional<MessageProcessorNode> getRootMessageProcessorNode() {
    return Optional.ofNullable(rootMessageProcessorNode);
  }

  @Override
  public <T> Object accept(AstNodeVisitor<T> astNodeVisitor, T visitorContext) {
    return astNodeVisitor.visit(this, visitorContext);
  }

  /**
   * Duplicates are detected by location string, not by ComponentLocation equality, so two
   * ComponentLocation objects with the same getLocation() text throw IllegalStateException.
   */
  public void register(ComponentLocation componentLocation, MessageProcessorNode messageProcessorNode) {
    Preconditions.checkState(!findMessageProcessorNode(componentLocation.getLocation()).isPresent(),
               String.format("Node already registered for componentLocation %s", componentLocation.getLocation()));
    messageProcessorNodeMap.put(componentLocation, messageProcessorNode);
  }

  /**
   * Linear scan of the entries; returns the first whose location string equals the argument, or
   * empty when none does.
   */
  public Optional<MessageProcessorNode> findMessageProcessorNode(String location) {
    return messageProcessorNodeMap.entrySet().stream()
        .filter(messageProcessorNode -> messageProcessorNode.getKey().getLocation().equals(location))
        .map(Map.Entry::getValue)
        .findFirst();
  }

  /**
   * With includeRoot false, nodes whose isRootMessageProcessorNode is true are dropped; iteration
   * order is that of the HashMap.
   */
  public Stream<MessageProcessorNode > findMessageProcessorNodes(boolean includeRoot) {
    return messageProcessorNodeMap.values().stream()
        .filter(messageProcessorNode -> includeRoot || !messageProcessorNode.isRootMessageProcessorNode());
  }

  public Stream<MessageProcessorNode> findMessageProcessorNodes() {
    return findMessageProcessorNodes(false);
  }
}
