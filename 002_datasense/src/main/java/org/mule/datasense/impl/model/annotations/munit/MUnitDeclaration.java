/*
 * Mutable holder for four flow nodes: before-test, after-test, before-suite and after-suite. Every
 * slot starts null and stays null until its setter runs, so callers must check each getter's
 * result for null.
 */
package org.mule.datasense.impl.model.annotations.munit;

import org.mule.datasense.impl.model.ast.MuleFlowNode;

public class MUnitDeclaration {

  /**
   * Null means no before-test flow has been assigned. The setters also accept null, which empties
   * a slot again.
   */
  private MuleFlowNode beforeTestMuleFlowNode = null;
  private MuleFlowNode afterTestMuleFlowNode = null;
  private MuleFlowNode beforeSuiteMuleFlowNode = null;
  private MuleFlowNode afterSuiteMuleFlowNode = null;

  public MUnitDeclaration() {}

  public MuleFlowNode getBeforeTestMuleFlowNode() {
    return beforeTestMuleFlowNode;
  }

  public void setBeforeTestMuleFlowNode(MuleFlowNode beforeTestMuleFlowNode) {
    this.beforeTestMuleFlowNode = beforeTestMuleFlowNode;
  }

  public MuleFlowNode getAfterTestMuleFlowNode() {
    return afterTestMuleFlowNode;
  }

  public void setAfterTestMuleFlowNode(MuleFlowNode afterTestMuleFlowNode) {
    this.afterTestMuleFlowNode = afterTestMuleFlowNode;
  }

  public MuleFlowNode getBeforeSuiteMuleFlowNode() {
    return beforeSuiteMuleFlowNode;
  }

  public void setBeforeSuiteMuleFlowNode(MuleFlowNode beforeSuiteMuleFlowNode) {
    this.beforeSuiteMuleFlowNode = beforeSuiteMuleFlowNode;
  }

  public MuleFlowNode getAfterSuiteMuleFlowNode() {
    return afterSuiteMuleFlowNode;
  }

  public void setAfterSuiteMuleFlowNode(MuleFlowNode afterSuiteMuleFlowNode) {
    this.afterSuiteMuleFlowNode = afterSuiteMuleFlowNode;
  }
}
