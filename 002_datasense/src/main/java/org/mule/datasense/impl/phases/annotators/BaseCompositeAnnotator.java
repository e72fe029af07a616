package org.mule.datasense.impl.phases.annotators;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;

/**
 * Runs a fixed sequence of annotators as one. The given stream is collected at construction, so
 * the sequence can be run any number of times.
 */
public abstract class BaseCompositeAnnotator extends BaseAnnotator {

  private final List<Annotator> annotators;

  protected BaseCompositeAnnotator(Stream<Annotator> annotators) {
    this.annotators = annotators.collect(Collectors.toList());
  }

  /**
   * A new stream over the annotators, in their original order, on every call.
   */
  protected Stream<Annotator> getAnnotators() {
    return annotators.stream();
  }

  @Override
  public void annotate(MuleApplicationNode muleApplicationNode,
                       AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    getAnnotators().forEach(annotator -> annotator.annotate(muleApplicationNode, annotatingMuleAstVisitorContext));
  }

  @Override
  public void annotate(MuleFlowNode muleFlowNode, AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    getAnnotators().forEach(annotator -> annotator.annotate(muleFlowNode, annotatingMuleAstVisitorContext));
  }

  @Override
  public void annotate(MessageProcessorNode messageProcessorNode,
                       AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    getAnnotators().forEach(annotator -> annotator.annotate(messageProcessorNode, annotatingMuleAstVisitorContext));
  }
}
