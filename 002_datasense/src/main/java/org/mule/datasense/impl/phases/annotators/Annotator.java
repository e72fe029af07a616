package org.mule.datasense.impl.phases.annotators;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;

/**
 * Adds annotations to the nodes of the model tree. There is one form per node kind, and each does
 * nothing unless an annotator overrides it.
 */
public interface Annotator {

  default void annotate(MuleApplicationNode muleApplicationNode,
                        AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {}

  default void annotate(MuleFlowNode muleFlowNode, AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {}

  default void annotate(MessageProcessorNode messageProcessorNode,
                        AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {}
}
