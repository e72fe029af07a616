/*
 * Types a test scope whose inner input event comes from the before-test flow declared for the
 * enclosing flow. The outer resolver looks that flow up and prints the lookup result, then defers
 * to the scope resolver. The nested ScopeIn resolver replaces the incoming type with the
 * before-test flow's defined event type, typing that flow first if needed. Both resolvers read the
 * current flow and application from annotations on the visitor context.
 */
package org.mule.datasense.impl.phases.typing.resolver.munit;

import java.util.Optional;

import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.MuleApplicationAnnotation;
import org.mule.datasense.impl.model.annotations.MuleFlowAnnotation;
import org.mule.datasense.impl.model.annotations.munit.MUnitDeclarationsAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.ScopeTypeResolver;
import org.mule.runtime.api.component.ComponentIdentifier;

public class MUnitTestTypeResolver extends ScopeTypeResolver {

  public MUnitTestTypeResolver(ComponentIdentifier componentIdentiferScopeIn, ComponentIdentifier componentIdentiferScopeOut) {
    super(componentIdentiferScopeIn, componentIdentiferScopeOut);
  }

  /**
   * Returns empty when the application carries no test declarations, or when those declarations
   * name no before-test flow for this flow.
   */
  private static Optional<MuleFlowNode> getBeforeTestMuleFlowNode(MuleApplicationNode muleApplicationNode, MuleFlowNode muleFlowNode) {
    return muleApplicationNode.getAnnotation(MUnitDeclarationsAnnotation.class).flatMap(mUnitDeclarationsAnnotation -> mUnitDeclarationsAnnotation.getBeforeTestMuleFlowNode(muleFlowNode));
  }

  protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                              TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext typingMuleAstVisitorContext) {
    // Each annotation lookup is optional. When any of them is missing nothing is printed and
    // typing continues unchanged.
    typingMuleAstVisitorContext.getAnnotation(MuleFlowAnnotation.class).ifPresent(muleFlowAnnotation -> {
      final MuleFlowNode muleFlowNode = muleFlowAnnotation.getMuleFlowNode();
      typingMuleAstVisitorContext.getAnnotation(MuleApplicationAnnotation.class).ifPresent(muleApplicationAnnotation -> {
        muleApplicationAnnotation.getMuleApplicationNode().getAnnotation(MUnitDeclarationsAnnotation.class).ifPresent(mUnitDeclarationsAnnotation -> {
          final Optional<MuleFlowNode> beforeTestMuleFlowNode = mUnitDeclarationsAnnotation.getBeforeTestMuleFlowNode(muleFlowNode);
          System.out.println(beforeTestMuleFlowNode);
        });
      });
    });
    // The result comes entirely from the inherited scope resolution; the lookup above does not
    // affect it.
    return super.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, typingMuleAstVisitorContext);
  }

  protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
    return true;
  }

  public static class ScopeIn extends ScopeTypeResolver.ScopeIn {
    @Override
    protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType, TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext) {
      // The incoming input type is discarded. It is replaced by the before-test flow's defined
      // event type, or by a new empty EventType when the flow, the application, the declarations
      // or the before-test flow is absent.
      inputEventType = visitorContext.getAnnotation(MuleFlowAnnotation.class)
              .flatMap(muleFlowAnnotation -> {
                final MuleFlowNode muleFlowNode = muleFlowAnnotation.getMuleFlowNode();
                return visitorContext.getAnnotation(MuleApplicationAnnotation.class)
                        .flatMap(muleApplicationAnnotation -> {
                          final MuleApplicationNode muleApplicationNode = muleApplicationAnnotation.getMuleApplicationNode();
                          return getBeforeTestMuleFlowNode(muleApplicationNode, muleFlowNode)
                                  .flatMap(beforeTestMuleFlowNode -> {
                                    Optional<DefinesTypeAnnotation> definesTypeAnnotation = beforeTestMuleFlowNode.getAnnotation(DefinesTypeAnnotation.class);
                                    // resolve the before-test flow on demand when it has not been typed yet
                                    if (!definesTypeAnnotation.isPresent()) {
                                      // Typing starts from the event type that
                                      // TypeUtils.createEventType builds from null. The annotation
                                      // is read again afterwards; if it is still absent, the empty
                                      // EventType fallback applies.
                                      typingMuleAstVisitor.resolveType(beforeTestMuleFlowNode, TypeUtils.createEventType(null), visitorContext.getAstNotification(), muleApplicationNode);
                                      definesTypeAnnotation = beforeTestMuleFlowNode.getAnnotation(DefinesTypeAnnotation.class);
                                    }
                                    return definesTypeAnnotation;
                                  });
                        });
              }).map(DefinesTypeAnnotation::getDefinesEventType).orElse(new EventType());
      // The chosen type is recorded on the processor node as its defined type before being
      // returned.
      messageProcessorNode.annotate(new DefinesTypeAnnotation(inputEventType));
      return inputEventType;
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
      return true;
    }
  }

}
