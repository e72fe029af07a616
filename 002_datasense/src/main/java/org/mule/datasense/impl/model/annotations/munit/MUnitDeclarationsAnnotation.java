package org.mule.datasense.impl.model.annotations.munit;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.datasense.impl.model.ast.MuleFlowNode;

/**
 * The test framework's lifecycle flows of an application, one declaration per configuration file. A
 * flow is filed under the file it is declared in, and lookups go through the file of the flow
 * given, so a test only sees the lifecycle flows of its own suite.
 */
public class MUnitDeclarationsAnnotation implements AstNodeAnnotation {

  private final Map<String, MUnitDeclaration> mUnitDeclarationByFileName = new HashMap<>();

  public MUnitDeclarationsAnnotation() {}

  /**
   * Throws IllegalArgumentException when the flow's component has no file name.
   */
  private String getKey(MuleFlowNode muleFlowNode) {
    return muleFlowNode.getComponentModel().getMetadata().getFileName()
        .orElseThrow(() -> new IllegalArgumentException("Flow " + muleFlowNode.getName() + " has no file name."));
  }

  private MUnitDeclaration getOrCreateMUnitDeclaration(MuleFlowNode muleFlowNode) {
    return mUnitDeclarationByFileName.computeIfAbsent(getKey(muleFlowNode), fileName -> new MUnitDeclaration());
  }

  private Optional<MUnitDeclaration> findMUnitDeclaration(MuleFlowNode muleFlowNode) {
    return Optional.ofNullable(mUnitDeclarationByFileName.get(getKey(muleFlowNode)));
  }

  public void setBeforeSuiteMuleFlowNode(MuleFlowNode muleFlowNode) {
    getOrCreateMUnitDeclaration(muleFlowNode).setBeforeSuiteMuleFlowNode(muleFlowNode);
  }

  public void setAfterSuiteMuleFlowNode(MuleFlowNode muleFlowNode) {
    getOrCreateMUnitDeclaration(muleFlowNode).setAfterSuiteMuleFlowNode(muleFlowNode);
  }

  public void setBeforeTestMuleFlowNode(MuleFlowNode muleFlowNode) {
    getOrCreateMUnitDeclaration(muleFlowNode).setBeforeTestMuleFlowNode(muleFlowNode);
  }

  public void setAfterTestMuleFlowNode(MuleFlowNode muleFlowNode) {
    getOrCreateMUnitDeclaration(muleFlowNode).setAfterTestMuleFlowNode(muleFlowNode);
  }

  public Optional<MuleFlowNode> getBeforeSuiteMuleFlowNode(MuleFlowNode muleFlowNode) {
    return findMUnitDeclaration(muleFlowNode).map(MUnitDeclaration::getBeforeSuiteMuleFlowNode);
  }

  public Optional<MuleFlowNode> getAfterSuiteMuleFlowNode(MuleFlowNode muleFlowNode) {
    return findMUnitDeclaration(muleFlowNode).map(MUnitDeclaration::getAfterSuiteMuleFlowNode);
  }

  public Optional<MuleFlowNode> getBeforeTestMuleFlowNode(MuleFlowNode muleFlowNode) {
    return findMUnitDeclaration(muleFlowNode).map(MUnitDeclaration::getBeforeTestMuleFlowNode);
  }

  public Optional<MuleFlowNode> getAfterTestMuleFlowNode(MuleFlowNode muleFlowNode) {
    return findMUnitDeclaration(muleFlowNode).map(MUnitDeclaration::getAfterTestMuleFlowNode);
  }
}
