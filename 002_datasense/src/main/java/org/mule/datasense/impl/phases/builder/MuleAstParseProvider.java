/*
 * Hook that builds the AstNodeBuilder for a component in place of MuleAstParser's generic message
 * processor builder.
 */
package org.mule.datasense.impl.phases.builder;

import java.util.List;
import java.util.Optional;

import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;

public interface MuleAstParseProvider {

    /**
     * Receives the already-parsed child processor builders; returning empty makes MuleAstParser
     * treat the component as unknown and drop it.
     */
    Optional<AstNodeBuilder> parse(ComponentIdentifier rawComponentIdentifier,
                                   ComponentAst componentModel,
                                   ComponentModelType componentModelType,
                                   List<MessageProcessorNodeBuilder> innerMessageProcessors,
                                   MuleAstParserContext muleAstParserContext);
}
