package org.mule.datasense.impl.phases.annotators;

import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.impl.model.annotations.TypeResolverAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.reporting.NotificationMessages;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;

/**
 * Gives the unknown-processor resolver to the processors and sources that are still without one,
 * and warns about each of them. Must run after the annotators that assign resolvers.
 */
public class UnknownTypeResolverAnnotator extends BaseAnnotator {

  @Override
  public void annotate(MessageProcessorNode messageProcessorNode,
                       AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    if (messageProcessorNode.isRootMessageProcessorNode()) {
      return;
    }
    if (messageProcessorNode.getAnnotation(TypeResolverAnnotation.class).isPresent()) {
      return;
    }
    messageProcessorNode.getComponentModelType().ifPresent(componentModelType -> {
      messageProcessorNode.annotate(new TypeResolverAnnotation(DefaultDataSense.COMPONENT_IDENTIFIER_UNKNOWN_PROCESSOR));
      annotatingMuleAstVisitorContext.getAstNotification()
          .reportWarning(messageProcessorNode.getAstNodeLocation(),
                         NotificationMessages.MSG_UNKNOWN_FLOW_COMPONENT(messageProcessorNode));
    });
  }
}
