/*
 * A tree node for one processor. It keeps the parsed component, its own copy of the child
 * processor list, an optional component model type and a synthetic flag. The parent link and the
 * root flag are mutable and start as null and false until a caller sets them. The location comes
 * from the component itself rather than from node annotations. Visitors reach the node through
 * accept.
 */
package org.mule.datasense.impl.model.ast;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.metadata.api.model.FunctionType;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * A processor of a flow, with its nested processors in order. Synthetic nodes are made during
 * parsing and have no element of their own in the configuration.
 */
public class MessageProcessorNode extends BaseAstNode {

  private final ComponentAst componentModel;
  private final List<MessageProcessorNode> messageProcessorNodes;
  private final ComponentModelType componentModelType;
  private final boolean synthetic;
  private AstNode parentAstNode;
  private boolean rootMessageProcessorNode;

  public MessageProcessorNode(ComponentIdentifier componentIdentifier, ComponentAst componentModel,
                              List<MessageProcessorNode> messageProcessorNodes, FunctionType declaredFunctionType,
                              ComponentModelType componentModelType, boolean synthetic) {
    super(componentIdentifier);
    // The identifier and the child list must be non-null. componentModel may be null, and
    // getAstNodeLocation handles that case.
    Preconditions.checkNotNull(componentIdentifier);
    Preconditions.checkNotNull(messageProcessorNodes);
    this.componentModel = componentModel;
    // The list is copied, so later changes to the caller's list do not alter this node's children.
    this.messageProcessorNodes = new ArrayList<>(messageProcessorNodes);
    this.componentModelType = componentModelType;
    this.synthetic = synthetic;
    // The name is the identifier as text, e.g. "mule:set-payload".
    setName(componentIdentifier.toString());
  }

  public MessageProcessorNode(ComponentIdentifier componentIdentifier, ComponentAst componentModel,
                              List<MessageProcessorNode> messageProcessorNodes, boolean synthetic) {
    // No component model type is given, so getComponentModelType returns empty for nodes built
    // through this constructor or the three-argument one.
    this(componentIdentifier, componentModel, messageProcessorNodes, null, null, synthetic);
  }

  public MessageProcessorNode(ComponentIdentifier componentIdentifier, ComponentAst componentModel,
                              List<MessageProcessorNode> messageProcessorNodes) {
    // The node is marked as not synthetic.
    this(componentIdentifier, componentModel, messageProcessorNodes, false);
  }

  public ComponentIdentifier getComponentIdentifier() {
    return getIdentifier();
  }

  public ComponentAst getComponentModel() {
    return componentModel;
  }

  public Optional<ComponentModelType> getComponentModelType() {
    return Optional.ofNullable(componentModelType);
  }

  public boolean isSynthetic() {
    return synthetic;
  }

  public AstNode getParentAstNode() {
    // Null until setParentAstNode is called; nothing here sets it from the child list.
    return parentAstNode;
  }

  public void setParentAstNode(AstNode parentAstNode) {
    this.parentAstNode = parentAstNode;
  }

  public boolean isRootMessageProcessorNode() {
    // False by default; it is true only after setRootMessageProcessorNode(true).
    return rootMessageProcessorNode;
  }

  public void setRootMessageProcessorNode(boolean rootMessageProcessorNode) {
    this.rootMessageProcessorNode = rootMessageProcessorNode;
  }

  /**
   * A new stream over the nested processors on every call.
   */
  public Stream<MessageProcessorNode> getMessageProcessorNodes() {
    return messageProcessorNodes.stream();
  }

  /**
   * Taken from the component's location; null when the node has no component or the component no
   * location.
   */
  @Override
  public AstNodeLocation getAstNodeLocation() {
    // Replaces the annotation-based lookup in BaseAstNode, so a ComponentLocationAnnotation
    // attached to this node has no effect on its location.
    ComponentLocation componentLocation = componentModel != null ? componentModel.getLocation() : null;
    return componentLocation != null ? new AstNodeLocation(componentLocation) : null;
  }

  @Override
  public <T> Object accept(AstNodeVisitor<T> astNodeVisitor, T visitorContext) {
    // Double dispatch: passing this selects the visitor's overload for MessageProcessorNode at
    // compile time.
    return astNodeVisitor.visit(this, visitorContext);
  }
}
