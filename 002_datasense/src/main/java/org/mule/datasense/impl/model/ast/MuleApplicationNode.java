/*
 * Root node of an application. It holds the flow nodes given at construction and an index of
 * message processor nodes that callers fill through register. register stores each processor under
 * its ComponentLocation and also maps the location string, and the component id if there is one,
 * to that ComponentLocation. The find methods therefore resolve a location string or a name in two
 * steps: first to a ComponentLocation, then to the node. A null name or location string, or a key
 * that was never registered, gives an empty Optional.
 */
package org.mule.datasense.impl.model.ast;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.ast.api.ComponentAst;

public class MuleApplicationNode extends BaseAstNode {

  /**
   * Flows in stream order. findMuleFlowNode scans this list and returns the first flow whose name
   * matches.
   */
  private final List<MuleFlowNode> muleFlowNodes = new ArrayList<>();
  private final Map<String, MuleFlowNode> muleFlowNodeByNameMap = new HashMap<>();

  private final Map<ComponentLocation, MessageProcessorNode> messageProcessorNodeMap = new HashMap<>();
  private final Map<String, ComponentLocation> componentLocationByNameMap = new HashMap<>();
  /**
   * Keyed by ComponentLocation.getLocation(). If a later register call passes a different
   * ComponentLocation with the same string, it replaces the entry here.
   */
  private final Map<String, ComponentLocation> componentLocationByLocationMap = new HashMap<>();

  public MuleApplicationNode(ComponentIdentifier componentIdentifier, Stream<MuleFlowNode> muleFlowNodes) {
    super(componentIdentifier);
    muleFlowNodes.forEach(this::add);
  }

  private void add(MuleFlowNode muleFlowNode) {
    muleFlowNodes.add(muleFlowNode);
    muleFlowNodeByNameMap.put(muleFlowNode.getName(), muleFlowNode);
  }

  public Stream<MuleFlowNode> getMuleFlowNodes() {
    return muleFlowNodes.stream();
  }

  @Override
  public <T> Object accept(AstNodeVisitor<T> astNodeVisitor, T visitorContext) {
    return astNodeVisitor.visit(this, visitorContext);
  }

  /**
   * A second node for an equal ComponentLocation throws IllegalStateException before any map
   * changes, so a failed call leaves the index as it was.
   */
  public void register(ComponentLocation componentLocation, MessageProcessorNode messageProcessorNode) {
    Preconditions.checkState(!messageProcessorNodeMap.containsKey(componentLocation),
               String.format("Node already registered for componentLocation %s", componentLocation));
    messageProcessorNodeMap.put(componentLocation, messageProcessorNode);
    componentLocationByLocationMap.put(componentLocation.getLocation(), componentLocation);

    // A node without a component model, or whose model has no id, can still be found by location
    // but not by name.
    Optional.ofNullable(messageProcessorNode.getComponentModel())
        .flatMap(ComponentAst::getComponentId)
        .ifPresent(name -> componentLocationByNameMap.put(name, componentLocation));
  }

  private Optional<MessageProcessorNode> findMessageProcessorNode(ComponentLocation componentLocation) {
    if (componentLocation == null) {
      return Optional.empty();
    }
    return Optional.ofNullable(messageProcessorNodeMap.get(componentLocation));
  }

  /**
   * Two-step lookup: the location string gives a ComponentLocation, which gives the node. The
   * result is empty if either step finds nothing.
   */
  public Optional<MessageProcessorNode> findMessageProcessorNode(String location) {
    if (location == null) {
      return Optional.empty();
    }
    return Optional.ofNullable(componentLocationByLocationMap.get(location))
        .flatMap(this::findMessageProcessorNode);
  }

  public Optional<ComponentLocation> findComponentLocationByName(String name) {
    if (name == null) {
      return Optional.empty();
    }
    return Optional.ofNullable(componentLocationByNameMap.get(name));
  }

  public Optional<MessageProcessorNode> findMessageProcessorNodeByName(String name) {
    if (name == null) {
      return Optional.empty();
    }
    return findComponentLocationByName(name)
        .flatMap(this::findMessageProcessorNode);
  }

  /**
   * Uses the Location's toString as the location string. The lookup succeeds only when that text
   * equals getLocation() of a registered ComponentLocation.
   */
  public Optional<MessageProcessorNode> findMessageProcessorNode(Location location) {
    return findMessageProcessorNode((location).toString());
  }

  /**
   * Linear scan over the flows; when names repeat, the first flow in construction order wins.
   */
  public Optional<MuleFlowNode> findMuleFlowNode(String flow) {
    if (flow == null) {
      return Optional.empty();
    }
    return getMuleFlowNodes().filter(muleFlowNode -> flow.equals(muleFlowNode.getName())).findFirst();
  }

  /**
   * With includeRoot false, nodes whose isRootMessageProcessorNode is true are dropped. Order
   * follows the HashMap and is unspecified.
   */
  public Stream<MessageProcessorNode> findMessageProcessorNodes(boolean includeRoot) {
    return messageProcessorNodeMap.values().stream()
        .filter(messageProcessorNode -> includeRoot || !messageProcessorNode.isRootMessageProcessorNode());
  }

  public Stream<MessageProcessorNode> findMessageProcessorNodes() {
    return findMessageProcessorNodes(false);
  }
}
