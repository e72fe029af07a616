/*
 * Type resolver for a test hook bounded by the given in and out identifiers. It reuses scope
 * resolution but reports itself as not a scope.
 */
package org.mule.datasense.impl.phases.typing.resolver.munit;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.phases.typing.resolver.ScopeTypeResolver;
import org.mule.runtime.api.component.ComponentIdentifier;

public class MUnitAfterSuiteTypeResolver extends ScopeTypeResolver {

  public MUnitAfterSuiteTypeResolver(ComponentIdentifier componentIdentiferScopeIn, ComponentIdentifier componentIdentiferScopeOut) {
    super(componentIdentiferScopeIn, componentIdentiferScopeOut);
  }

  protected boolean isScope() {
    return false;
  }

  /**
   * Propagation holds for every node, regardless of its configuration.
   */
  protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
    return true;
  }

}
