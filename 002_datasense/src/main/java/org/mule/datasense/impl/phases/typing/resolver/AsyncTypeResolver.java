/*
 * Types an async scope as a ScopeTypeResolver bounded by the two given component identifiers,
 * differing from the base class only in that isPropagates returns true for every node.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.runtime.api.component.ComponentIdentifier;

public class AsyncTypeResolver extends ScopeTypeResolver {

  public AsyncTypeResolver(ComponentIdentifier componentIdentiferScopeIn, ComponentIdentifier componentIdentiferScopeOut) {
    super(componentIdentiferScopeIn, componentIdentiferScopeOut);
  }

  @Override
  protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
    return true;
  }

}
