/*
 * Holds the typing state of one traversal on top of the base visitor context: a stack of typing
 * scopes and an error-handling environment. Both are created with the context, so each context
 * that TypingMuleAstVisitor.resolveType builds starts with empty stacks.
 */
package org.mule.datasense.impl.phases.typing;

import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.BaseAstNodeVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.datasense.impl.phases.typing.resolver.errorhandling.ErrorHandlingEnvironment;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

public class TypingMuleAstVisitorContext extends BaseAstNodeVisitorContext {

  /**
   * TypingMuleAstVisitor.resolveType pushes and pops MessageProcessorScope entries on it.
   */
  private final TypingEnvironment typingEnvironment = new TypingEnvironment();
  /**
   * Each flow visit pushes its own context here and pops it when the visit ends.
   */
  private final ErrorHandlingEnvironment errorHandlingEnvironment = new ErrorHandlingEnvironment();

  public TypingMuleAstVisitorContext(TypeResolverRegistry typeResolverRegistryIn, AstNotification astNotificationIn,
                                     ExpressionLanguageMetadataService expressionLanguageMetadataServiceIn) {
    super(typeResolverRegistryIn, astNotificationIn, expressionLanguageMetadataServiceIn);
  }

  public TypingEnvironment getTypingEnvironment() {
    return typingEnvironment;
  }

  public ErrorHandlingEnvironment getErrorHandlingEnvironment() {
    return errorHandlingEnvironment;
  }
}
