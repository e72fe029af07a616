/*
 * Records which flows act as MUnit before-test, after-test, before-suite and after-suite
 * declarations, storing them on one MUnitDeclarationsAnnotation attached to the application node.
 * annotate compares the flow's component identifier with four DefaultDataSense constants. On a
 * match it fetches the shared annotation through getMUnitDeclarationsAnnotation, which reads the
 * application node from the visitor context and creates the annotation on first use. The context
 * must already carry a MuleApplicationAnnotation before any matching flow is visited.
 */
package org.mule.datasense.impl.phases.annotators;

import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.impl.model.annotations.MuleApplicationAnnotation;
import org.mule.datasense.impl.model.annotations.munit.MUnitDeclarationsAnnotation;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.runtime.api.component.ComponentIdentifier;

public class MUnitDeclarationAnnotator implements Annotator {


  @Override
  public void annotate(MuleFlowNode muleFlowNode, AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {

    // A flow matching none of the four constants is left untouched, and the application annotation
    // is not looked up for it, so such flows never hit the missing-application error.
    final ComponentIdentifier componentIdentifier = muleFlowNode.getIdentifier();
    if (DefaultDataSense.COMPONENT_IDENTIFIER_MUNIT_BEFORE_TEST.equals(componentIdentifier)) {
      // The annotation is fetched inside each branch, so only a matching flow needs the
      // application node to be set.
      MUnitDeclarationsAnnotation mUnitDeclarationsAnnotation = getMUnitDeclarationsAnnotation(annotatingMuleAstVisitorContext);

      mUnitDeclarationsAnnotation.setBeforeTestMuleFlowNode(muleFlowNode);

    } else if (DefaultDataSense.COMPONENT_IDENTIFIER_MUNIT_AFTER_TEST.equals(componentIdentifier)) {

      MUnitDeclarationsAnnotation mUnitDeclarationsAnnotation = getMUnitDeclarationsAnnotation(annotatingMuleAstVisitorContext);

      mUnitDeclarationsAnnotation.setAfterTestMuleFlowNode(muleFlowNode);

    } else if (DefaultDataSense.COMPONENT_IDENTIFIER_MUNIT_BEFORE_SUITE.equals(componentIdentifier)) {
      MUnitDeclarationsAnnotation mUnitDeclarationsAnnotation = getMUnitDeclarationsAnnotation(annotatingMuleAstVisitorContext);

      mUnitDeclarationsAnnotation.setBeforeSuiteMuleFlowNode(muleFlowNode);

    } else if (DefaultDataSense.COMPONENT_IDENTIFIER_MUNIT_AFTER_SUITE.equals(componentIdentifier)) {

      MUnitDeclarationsAnnotation mUnitDeclarationsAnnotation = getMUnitDeclarationsAnnotation(annotatingMuleAstVisitorContext);

      mUnitDeclarationsAnnotation.setAfterSuiteMuleFlowNode(muleFlowNode);
    }
  }

  /**
   * Throws IllegalArgumentException when the context has no MuleApplicationAnnotation. Otherwise
   * getOrCreateAnnotation returns the existing MUnitDeclarationsAnnotation or builds one with its
   * no-argument constructor, so every matching flow writes into the same object.
   */
  private MUnitDeclarationsAnnotation getMUnitDeclarationsAnnotation(AnnotatingMuleAstVisitorContext visitorContext) {
    MuleApplicationNode muleApplicationNode = visitorContext
        .getAnnotation(MuleApplicationAnnotation.class)
        .map(MuleApplicationAnnotation::getMuleApplicationNode)
        .orElseThrow(() -> new IllegalArgumentException("Mule application node not set."));

    return muleApplicationNode
        .getOrCreateAnnotation(MUnitDeclarationsAnnotation.class, MUnitDeclarationsAnnotation::new);
  }
}
