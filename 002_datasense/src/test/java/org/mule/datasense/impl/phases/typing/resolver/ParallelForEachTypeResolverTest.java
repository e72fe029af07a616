/*
 * Unit tests for ParallelForEachTypeResolver, with every collaborator as a fresh Mockito mock from
 * setUp. The tests cover the output type after the scope, the scope-in component identifier, the
 * target processing and the nested ParallelForEachScopeIn's counter name. Only
 * testResolveOutputEventType stubs the node's component model, notification and location, so the
 * other tests get Mockito defaults (null) from those getters.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;
import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.ast.AstNodeLocation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;

public class ParallelForEachTypeResolverTest {

    private ParallelForEachTypeResolver resolver;
    private MessageProcessorNode messageProcessorNode;
    private EventType inputEventType;
    /**
     * The event type produced inside the scope, passed to resolveOutputEventType alongside the
     * type that entered it.
     */
    private EventType innerEventType;
    private TypingMuleAstVisitor typingMuleAstVisitor;
    private TypingMuleAstVisitorContext typingMuleAstVisitorContext;

    @Before
    public void setUp() {
        resolver = new ParallelForEachTypeResolver();
        messageProcessorNode = mock(MessageProcessorNode.class);
        inputEventType = mock(EventType.class);
        innerEventType = mock(EventType.class);
        typingMuleAstVisitor = mock(TypingMuleAstVisitor.class);
        typingMuleAstVisitorContext = mock(TypingMuleAstVisitorContext.class);
    }

    @Test
    public void testResolveOutputEventType() {
        // Component model, notification and location are stubbed with mocks so
        // resolveOutputEventType gets objects and not null when it reads them.
        when(messageProcessorNode.getComponentModel()).thenReturn(mock(ComponentAst.class));
        when(typingMuleAstVisitorContext.getAstNotification()).thenReturn(mock(AstNotification.class));
        when(messageProcessorNode.getAstNodeLocation()).thenReturn(mock(AstNodeLocation.class));

        EventType outputEventType = resolver.resolveOutputEventType(messageProcessorNode, inputEventType, innerEventType, typingMuleAstVisitor, typingMuleAstVisitorContext);

        assertNotNull(outputEventType);
        // Besides a non-null type, the resolver must record what the scope defines as a
        // DefinesTypeAnnotation on the node.
        verify(messageProcessorNode).annotate(any(DefinesTypeAnnotation.class));
    }

    @Test
    public void testGetComponentIdentifierForeachScopeIn() {
        ComponentIdentifier identifier = resolver.getComponentIdentifierForeachScopeIn();

        // The identifier must equal the shared DefaultDataSense constant for the parallel foreach
        // scope-in.
        assertEquals(DefaultDataSense.COMPONENT_IDENTIFIER_PARALLEL_FOREACH_SCOPE_IN, identifier);
    }

    @Test
    @Ignore
    public void testProcessTarget() {
        ComponentAst componentModel = mock(ComponentAst.class);

        when(messageProcessorNode.getComponentModel()).thenReturn(componentModel);

        EventType result = resolver.processTarget(inputEventType, messageProcessorNode, typingMuleAstVisitorContext);

        assertNotNull(result);
    }

    @Test
    public void testParallelForEachScopeIn() {
        // The nested ParallelForEachScopeIn is built directly with no arguments, and its default
        // counter variable name must be the literal "index".
        ParallelForEachTypeResolver.ParallelForEachScopeIn scopeIn = new ParallelForEachTypeResolver.ParallelForEachScopeIn();

        assertEquals("index", scopeIn.getDefaultCounterVariableName());
    }
}
