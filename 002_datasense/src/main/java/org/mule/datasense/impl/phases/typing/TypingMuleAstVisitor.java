/*
 * Computes event types by walking a Mule application tree, with application, flow and message
 * processor visits each returning an EventType that callers cast. The application visit puts the
 * application node on the shared context and then visits every flow. A flow visit uses a
 * TypesResolvedAnnotation placeholder to catch recursion and pushes an error-handling context for
 * that flow. It then types the root processor and records the result and the unhandled errors on
 * the flow node. A processor visit hands off to the resolver named by the node's
 * TypeResolverAnnotation, and the resolveType overloads wrap a visit in a MessageProcessorScope
 * holding the input event type.
 */
package org.mule.datasense.impl.phases.typing;

import com.google.common.base.Preconditions;

import java.util.Optional;

import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.MuleApplicationAnnotation;
import org.mule.datasense.impl.model.annotations.MuleFlowAnnotation;
import org.mule.datasense.impl.model.annotations.ThrowsErrorsTypeAnnotation;
import org.mule.datasense.impl.model.annotations.TypeResolverAnnotation;
import org.mule.datasense.impl.model.annotations.TypesResolvedAnnotation;
import org.mule.datasense.impl.model.ast.AstNode;
import org.mule.datasense.impl.model.ast.AstNodeVisitor;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.model.reporting.NotificationMessages;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.datasense.impl.phases.typing.resolver.errorhandling.ErrorHandlingContext;
import org.mule.datasense.impl.phases.typing.resolver.errorhandling.ErrorHandlingEnvironment;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

public class TypingMuleAstVisitor implements AstNodeVisitor<TypingMuleAstVisitorContext> {

  /**
   * Required to be non-null by the constructor and passed into every context that the resolveType
   * overloads create; processor visits read the registry from the context instead.
   */
  private final TypeResolverRegistry typeResolverRegistry;
  /**
   * Not checked for null, unlike the registry; it is handed unchanged to each context built by the
   * resolveType overloads.
   */
  private final ExpressionLanguageMetadataService expressionLanguageMetadataService;

  public TypingMuleAstVisitor(TypeResolverRegistry typeResolverRegistryIn,
                              ExpressionLanguageMetadataService expressionLanguageMetadataServiceIn) {
    Preconditions.checkNotNull(typeResolverRegistryIn);
    typeResolverRegistry = typeResolverRegistryIn;
    expressionLanguageMetadataService = expressionLanguageMetadataServiceIn;
  }

  @Override
  public Object visit(MuleApplicationNode muleApplicationNode, TypingMuleAstVisitorContext visitorContext) {
    visitorContext.logger().enter(muleApplicationNode.getName());
    // The annotation stays on the context while all flows are visited, so resolvers can reach
    // other flows through it; it is removed again once the loop ends.
    visitorContext.annotate(new MuleApplicationAnnotation(muleApplicationNode));

    // The types returned by the flow visits are dropped here; what remains are the annotations
    // each flow visit leaves on its nodes.
    muleApplicationNode.getMuleFlowNodes().forEach(n -> n.accept(this, visitorContext));

    visitorContext.deannotate(MuleApplicationAnnotation.class);
    visitorContext.logger().exit(muleApplicationNode.getName());
    return null;
  }

  @Override
  public Object visit(MuleFlowNode muleFlowNode, TypingMuleAstVisitorContext visitorContext) {
    // A present annotation means the flow is either already typed or still being typed higher up
    // the visit stack, where the placeholder has an empty result.
    final Optional<TypesResolvedAnnotation> typesResolvedAnnotation = muleFlowNode.getAnnotation(TypesResolvedAnnotation.class);
    if (typesResolvedAnnotation.isPresent()) {
      // This can happen when there are recursive flows
      if (!typesResolvedAnnotation.get().getResult().isPresent()) {
        // An empty result means this flow was re-entered before its own visit finished, so a
        // recursion error is reported and an empty EventType is returned to let typing go on.
        visitorContext.getAstNotification().reportError(muleFlowNode.getAstNodeLocation(),
                                                        NotificationMessages.MSG_RECURSIVE_CALL_DETECTED(muleFlowNode.getName()));
      }
      // Reached also for an already typed flow, which returns its cached result without visiting
      // it again.
      return typesResolvedAnnotation.get().getResult().orElse(new EventType());
    }

    // Preventive annotation to avoid infinite recursion, later it will be set with proper result
    muleFlowNode.annotate(new TypesResolvedAnnotation());

    visitorContext.logger().enter(muleFlowNode.getName());
    visitorContext.annotate(new MuleFlowAnnotation(muleFlowNode));
    final ErrorHandlingEnvironment errorHandlingEnvironment =
        visitorContext.getErrorHandlingEnvironment();
    // The context name uses the component id and becomes "muleFlowNode-null" when the id is
    // absent.
    errorHandlingEnvironment
        .pushContext("muleFlowNode-" + muleFlowNode.getComponentModel().getComponentId().orElse(null));

    // A flow with no root processor yields an empty EventType.
    final EventType result = (EventType) muleFlowNode
        .getRootMessageProcessorNode()
        .map(rootMessageProcessorNode -> rootMessageProcessorNode.accept(this, visitorContext))
        .orElse(new EventType());

    // A DefinesTypeAnnotation already on the flow is kept, and the computed result is used only
    // when none exists.
    if (!muleFlowNode.isAnnotatedWith(DefinesTypeAnnotation.class)) {
      // Makes sure DefinesTypeAnnotation is always set on the MuleFlowNode
      muleFlowNode.annotate(new DefinesTypeAnnotation(result));
    }
    visitorContext.deannotate(MuleFlowAnnotation.class);
    visitorContext.logger().exit(muleFlowNode.getName());

    // Replacing the placeholder with the real result makes later visits take the cached branch
    // instead of reporting recursion.
    muleFlowNode.reannotate(new TypesResolvedAnnotation(result));

    // The context must be read before popContext, because it is the one pushed for this flow and
    // it holds the errors gathered while the root processor was typed.
    final ErrorHandlingContext errorHandlingContext =
        errorHandlingEnvironment.getContext();

    muleFlowNode.annotate(new ThrowsErrorsTypeAnnotation(errorHandlingContext.getUnhandledErrors()));

    errorHandlingEnvironment.popContext();
    return result;
  }

  @Override
  public Object visit(MessageProcessorNode messageProcessorNode, TypingMuleAstVisitorContext typingMuleAstVisitorContext) {
    typingMuleAstVisitorContext.logger().enter(messageProcessorNode.getComponentIdentifier().toString());

    // A node without a TypeResolverAnnotation looks up null in the registry, and when no resolver
    // comes back the result is an empty EventType. The resolver receives this visitor so it can
    // type nested nodes.
    final EventType eventType = typingMuleAstVisitorContext.getTypeResolverRegistry()
        .get(messageProcessorNode.getAnnotation(TypeResolverAnnotation.class).map(TypeResolverAnnotation::getTypeResolver)
            .orElse(null))
        .map(typeResolver -> typeResolver.resolveTypes(messageProcessorNode, this, typingMuleAstVisitorContext))
        .orElse(new EventType());

    typingMuleAstVisitorContext.logger().exit(messageProcessorNode.getComponentIdentifier().toString());
    return eventType;
  }

  /**
   * The fresh context carries no MuleApplicationAnnotation, so resolvers that need the
   * application, such as the aggregator listener, fall back to an empty type.
   */
  public EventType resolveType(AstNode astNode, EventType inputEventType, AstNotification astNotification) {
    return resolveType(astNode, inputEventType,
                       new TypingMuleAstVisitorContext(typeResolverRegistry, astNotification,
                                                       expressionLanguageMetadataService));
  }

  /**
   * Also builds a fresh context, with its own typing and error-handling stacks, but annotates it
   * with the application so resolvers can look up and type other flows on demand.
   */
  public EventType resolveType(AstNode astNode, EventType inputEventType, AstNotification astNotification,
                               MuleApplicationNode muleApplicationNode) {
    final TypingMuleAstVisitorContext typingMuleAstVisitorContext =
        new TypingMuleAstVisitorContext(typeResolverRegistry, astNotification, expressionLanguageMetadataService);

    typingMuleAstVisitorContext.annotate(new MuleApplicationAnnotation(muleApplicationNode));

    return resolveType(astNode, inputEventType,
                       typingMuleAstVisitorContext);
  }

  public EventType resolveType(AstNode astNode, EventType inputEvent, TypingMuleAstVisitorContext typingMuleAstVisitorContext) {
    Preconditions.checkNotNull(typingMuleAstVisitorContext);

    // A null node returns an empty EventType without touching the scope stack.
    if (astNode == null) {
      return new EventType();
    }

    // The pushed scope makes the input event available to resolvers during the visit, and it is
    // popped right after so the stack ends as it began.
    typingMuleAstVisitorContext.getTypingEnvironment().push(new MessageProcessorScope(inputEvent));
    EventType result = (EventType) astNode.accept(this, typingMuleAstVisitorContext);
    typingMuleAstVisitorContext.getTypingEnvironment().pop();
    return result;
  }

}
