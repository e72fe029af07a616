/*
 * Unit tests for ParseTemplateTypeResolver that use @Mock fields initialised in setUp and real,
 * empty EventType inputs. The node mock is never stubbed, so every getter it has returns Mockito
 * defaults during resolve. The tests cover the resolver's component model type, the non-null
 * result and annotations of resolve, and that it propagates.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.verify;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;

public class ParseTemplateTypeResolverTest {

    private ParseTemplateTypeResolver resolver;

    @Mock
    private MessageProcessorNode mockMessageProcessorNode;

    @Mock
    private TypingMuleAstVisitor mockTypingMuleAstVisitor;

    @Mock
    private TypingMuleAstVisitorContext mockVisitorContext;

    @Before
    public void setUp() {
        // initMocks fills the @Mock fields; without it they stay null and every test fails with a
        // NullPointerException.
        MockitoAnnotations.initMocks(this);
        resolver = new ParseTemplateTypeResolver();
    }

    @Test
    public void testGetComponentModelType() {
        Optional<ComponentModelType> result = resolver.getComponentModelType();
        assertTrue(result.isPresent());
        // The resolver declares MESSAGE_PROCESSOR_NODE as its component model type, wrapped in a
        // present Optional.
        assertEquals(ComponentModelType.MESSAGE_PROCESSOR_NODE, result.get());
    }

    @Test
    public void testResolve() {
        // A real no-argument EventType is used as input rather than a mock.
        EventType inputEventType = new EventType();

        EventType result = resolver.resolve(mockMessageProcessorNode, inputEventType, mockTypingMuleAstVisitor, mockVisitorContext);

        assertNotNull(result);
        assertTrue(result instanceof EventType);
        verify(mockMessageProcessorNode).annotate(any(UsesTypeAnnotation.class));
        // resolve must annotate the node with both what it uses and what it defines;
        // ThrowsErrorsTypeAnnotation is not checked here.
        verify(mockMessageProcessorNode).annotate(any(DefinesTypeAnnotation.class));
    }

    @Test
    public void testResolveAnnotations() {
        EventType inputEventType = new EventType();

        EventType result = resolver.resolve(mockMessageProcessorNode, inputEventType, mockTypingMuleAstVisitor, mockVisitorContext);

        assertNotNull(result);
    }

    @Test
    public void testIsPropagates() {
        assertTrue(resolver.isPropagates(mockMessageProcessorNode));
    }

    @Test
    public void testResolveOutputType() {
        EventType inputEventType = new EventType();

        EventType result = resolver.resolve(mockMessageProcessorNode, inputEventType, mockTypingMuleAstVisitor, mockVisitorContext);

        assertNotNull(result);
        assertTrue(result instanceof EventType);
    }
}
