package org.mule.datasense.impl.phases.annotators;

import java.util.Optional;

import org.mule.datasense.impl.model.annotations.ComponentLocationAnnotation;
import org.mule.datasense.impl.model.annotations.MuleApplicationAnnotation;
import org.mule.datasense.impl.model.annotations.MuleFlowAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.runtime.api.component.location.ComponentLocation;

/**
 * Records where each message processor is. Nodes visited outside an application and a flow are
 * left untouched.
 */
public class InfoAnnotator extends BaseAnnotator {

  @Override
  public void annotate(MessageProcessorNode messageProcessorNode,
                       AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    Optional<MuleApplicationAnnotation> muleApplicationAnnotation =
        annotatingMuleAstVisitorContext.getAnnotation(MuleApplicationAnnotation.class);
    if (!muleApplicationAnnotation.isPresent()) {
      return;
    }
    Optional<MuleFlowAnnotation> muleFlowAnnotation = annotatingMuleAstVisitorContext.getAnnotation(MuleFlowAnnotation.class);
    if (!muleFlowAnnotation.isPresent()) {
      return;
    }

    ComponentLocation componentLocation = messageProcessorNode.getComponentModel().getLocation();
    messageProcessorNode.annotate(new ComponentLocationAnnotation(componentLocation));
    // Synthetic nodes share the location of the scope they were generated for, so only the scope
    // itself is registered under it.
    if (!messageProcessorNode.isSynthetic()) {
      muleFlowAnnotation.get().getMuleFlowNode().register(componentLocation, messageProcessorNode);
      muleApplicationAnnotation.get().getMuleApplicationNode().register(componentLocation, messageProcessorNode);
    }
  }
}
