package org.mule.datasense.impl.phases.annotators;

import org.mule.datasense.impl.model.annotations.TypeResolverAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.runtime.api.component.ComponentIdentifier;

/**
 * Marks the nodes whose identifier has a registered type resolver. The annotation names the
 * identifier; the resolver itself is looked up again when the node is typed.
 */
public class TypeResolverAnnotator extends BaseAnnotator {

  private final TypeResolverRegistry typeResolverRegistry;

  public TypeResolverAnnotator(TypeResolverRegistry typeResolverRegistry) {
    this.typeResolverRegistry = typeResolverRegistry;
  }

  @Override
  public void annotate(MessageProcessorNode messageProcessorNode,
                       AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    ComponentIdentifier componentIdentifier = messageProcessorNode.getComponentIdentifier();
    typeResolverRegistry.get(componentIdentifier)
        .ifPresent(typeResolver -> messageProcessorNode.annotate(new TypeResolverAnnotation(componentIdentifier)));
  }
}
