package org.mule.datasense.impl.phases.annotators;

import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.impl.model.annotations.TypeResolverAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.runtime.api.meta.model.ComponentModel;

/**
 * Types the components that have a model but no resolver of their own as containers, so their
 * children are typed as a chain.
 */
public class ConstructAnnotator extends BaseAnnotator {

  @Override
  public void annotate(MessageProcessorNode messageProcessorNode,
                       AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    if (messageProcessorNode.isRootMessageProcessorNode()) {
      return;
    }
    if (messageProcessorNode.getAnnotation(TypeResolverAnnotation.class).isPresent()) {
      return;
    }
    messageProcessorNode.getComponentModel().getModel(ComponentModel.class)
        .ifPresent(componentModel -> messageProcessorNode
            .annotate(new TypeResolverAnnotation(DefaultDataSense.COMPONENT_IDENTIFIER_CONTAINER)));
  }
}
