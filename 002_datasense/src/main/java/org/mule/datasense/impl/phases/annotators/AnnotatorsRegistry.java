package org.mule.datasense.impl.phases.annotators;

import java.util.ArrayList;
import java.util.List;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;

/**
 * The annotators of one annotation pass. Each node is handed to every annotator, in the order they
 * were added, so a later annotator sees what the earlier ones added.
 */
public class AnnotatorsRegistry {

  private final List<Annotator> annotators = new ArrayList<>();

  public void add(Annotator annotator) {
    annotators.add(annotator);
  }

  public void annotate(MuleApplicationNode muleApplicationNode,
                       AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    annotators.forEach(annotator -> annotator.annotate(muleApplicationNode, annotatingMuleAstVisitorContext));
  }

  public void annotate(MuleFlowNode muleFlowNode, AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    annotators.forEach(annotator -> annotator.annotate(muleFlowNode, annotatingMuleAstVisitorContext));
  }

  public void annotate(MessageProcessorNode messageProcessorNode,
                       AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    annotators.forEach(annotator -> annotator.annotate(messageProcessorNode, annotatingMuleAstVisitorContext));
  }
}
