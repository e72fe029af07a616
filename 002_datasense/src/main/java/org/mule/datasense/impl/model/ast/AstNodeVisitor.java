/*
 * Visitor with one overload per node kind; a node's accept calls the matching overload.
 */
package org.mule.datasense.impl.model.ast;

public interface AstNodeVisitor<T> {

  Object visit(MessageProcessorNode messageProcessorNode, T visitorContext);

  Object visit(MuleApplicationNode muleApplicationNode, T visitorContext);

  Object visit(MuleFlowNode muleFlowNode, T visitorContext);
}
