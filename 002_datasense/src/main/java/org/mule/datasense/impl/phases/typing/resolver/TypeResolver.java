package org.mule.datasense.impl.phases.typing.resolver;

import java.util.Optional;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.builder.MuleAstParseProvider;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitor;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitorContext;
import org.mule.datasense.impl.phases.scoping.IncomingAstVisitor;
import org.mule.datasense.impl.phases.scoping.IncomingAstVisitorContext;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;

/**
 * Used to resolve the datasense {@link EventType}s of a {@link MessageProcessorNode}.
 *
 * A {@link TypeResolver} is used by an {@link IncomingAstVisitor}, an {@link ExpectedAstVisitor}
 * and a {@link TypingMuleAstVisitor}.
 */
public interface TypeResolver
{

    /**
     * @return the optional {@link ComponentModelType} of this {@link TypeResolver}
     */
    Optional<ComponentModelType> getComponentModelType();

    /**
     * Resolves the types of the given node while typing.
     * @param messageProcessorNode the message processor to resolve
     * @param typingMuleAstVisitor the {@link TypingMuleAstVisitor} in which this is executed
     * @param typingMuleAstVisitorContext the context of the execution
     * @return the resolved {@link EventType}
     */
    EventType resolveTypes(final MessageProcessorNode messageProcessorNode, final TypingMuleAstVisitor typingMuleAstVisitor, final TypingMuleAstVisitorContext typingMuleAstVisitorContext);


    /**
     * Generates the incoming {@link EventType} of the given node.
     * @param messageProcessorNode the message processor to resolve
     * @param incomingAstVisitor the {@link IncomingAstVisitor} in which this is executed
     * @param incomingAstVisitorContext the context of the execution
     * @return the generated {@link EventType}
     */
    EventType generateIncoming(MessageProcessorNode messageProcessorNode, IncomingAstVisitor incomingAstVisitor, IncomingAstVisitorContext incomingAstVisitorContext);

    /**
     * Generates the expected {@link EventType} of the given node.
     * @param messageProcessorNode the message processor to resolve
     * @param expectedAstVisitor the {@link ExpectedAstVisitor} in which this is executed
     * @param expectedAstVisitorContext the context of the execution
     * @return the generated {@link EventType}
     */
    EventType generateExpected(MessageProcessorNode messageProcessorNode, ExpectedAstVisitor expectedAstVisitor, ExpectedAstVisitorContext expectedAstVisitorContext);

    /**
     * @return the optional {@link MuleAstParseProvider} of this {@link TypeResolver}
     */
    Optional<MuleAstParseProvider> getParseProvider();

}
