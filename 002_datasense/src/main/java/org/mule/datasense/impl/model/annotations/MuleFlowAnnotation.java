/*
 * Exposes a flow node as a visitor context annotation. The final reference is stored unchecked and
 * returned unchanged.
 */
package org.mule.datasense.impl.model.annotations;

import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.model.ast.VisitorContextAnnotation;

public class MuleFlowAnnotation implements VisitorContextAnnotation {

  private final MuleFlowNode muleFlowNode;

  public MuleFlowAnnotation(MuleFlowNode muleFlowNode) {
    this.muleFlowNode = muleFlowNode;
  }

  public MuleFlowNode getMuleFlowNode() {
    return muleFlowNode;
  }
}
