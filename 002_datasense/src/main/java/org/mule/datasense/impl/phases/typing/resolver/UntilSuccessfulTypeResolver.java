/*
 * Scope resolver for until-successful that passes both scope identifiers to ScopeTypeResolver and
 * only overrides isPropagates.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.runtime.api.component.ComponentIdentifier;

public class UntilSuccessfulTypeResolver extends ScopeTypeResolver
{

    public UntilSuccessfulTypeResolver(ComponentIdentifier componentIdentiferScopeIn, ComponentIdentifier componentIdentiferScopeOut)
    {
        super(componentIdentiferScopeIn, componentIdentiferScopeOut);
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode)
    {
        // Returns true for every node, with no parameter check.
        return true;
    }
}
