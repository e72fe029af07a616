package org.mule.datasense.impl.phases.annotators;

import org.mule.datasense.impl.model.annotations.MessageProcessorTypeDeclarationAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;

/**
 * Attaches the type declared for a message processor, when the application declares one. Synthetic
 * nodes are skipped: they stand for no element of their own.
 */
public class MessageProcessorTypeDeclarationAnnotator extends BaseAnnotator {

  @Override
  public void annotate(MessageProcessorNode messageProcessorNode,
                       AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    if (messageProcessorNode.isSynthetic()) {
      return;
    }
    annotatingMuleAstVisitorContext.getDataSenseProviderResolver()
        .findMessageProcessorTypeDeclaration(messageProcessorNode.getComponentModel())
        .ifPresent(messageProcessorTypeDeclaration -> messageProcessorNode
            .annotate(new MessageProcessorTypeDeclarationAnnotation(messageProcessorTypeDeclaration)));
  }
}
