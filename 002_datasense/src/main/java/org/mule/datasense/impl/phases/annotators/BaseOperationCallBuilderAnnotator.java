package org.mule.datasense.impl.phases.annotators;

import org.mule.datasense.impl.model.annotations.OperationCallBuilderAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.operation.OperationCallBuilder;

/**
 * Base of the annotators that contribute to a node's operation call builder.
 */
public abstract class BaseOperationCallBuilderAnnotator extends BaseAnnotator {

  /**
   * The builder of the node's OperationCallBuilderAnnotation, created on first use, so every
   * annotator of the node fills the same builder.
   */
  protected OperationCallBuilder getOperationCallBuilder(MessageProcessorNode messageProcessorNode) {
    OperationCallBuilderAnnotation operationCallBuilderAnnotation =
        messageProcessorNode.getOrCreateAnnotation(OperationCallBuilderAnnotation.class, OperationCallBuilderAnnotation::new);
    return operationCallBuilderAnnotation.getOperationCallBuilder();
  }
}
