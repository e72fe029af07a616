/*
 * Checks the logger resolver with Mockito-injected mocks. The resolver must report the message
 * processor node model type and propagate events. On resolve it must return an event type and
 * annotate the node with one uses-type annotation and one defines-type annotation.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.runtime.ast.api.ComponentAst;

@RunWith(MockitoJUnitRunner.Silent.class)
public class LoggerTypeResolverTest
{

    private LoggerTypeResolver resolver;

    @Mock
    private MessageProcessorNode messageProcessorNode;

    @Mock
    private ComponentAst componentModel;

    @Mock
    private TypingMuleAstVisitor typingMuleAstVisitor;

    @Mock
    private TypingMuleAstVisitorContext visitorContext;

    @Before
    public void setup()
    {
        resolver = new LoggerTypeResolver();
        // Lets the resolver reach the mocked component model through the node; the silent runner
        // tolerates tests that never use this stub.
        when(messageProcessorNode.getComponentModel()).thenReturn(componentModel);
    }

    @Test
    public void testGetComponentModelType()
    {
        Optional<ComponentModelType> componentModelType = resolver.getComponentModelType();
        assertTrue(componentModelType.isPresent());
        assertEquals(ComponentModelType.MESSAGE_PROCESSOR_NODE, componentModelType.get());
    }

    @Test
    public void testIsPropagates()
    {
        assertTrue(resolver.isPropagates(messageProcessorNode));
    }

    @Test
    public void testResolve()
    {

        // The input is a real EventType from its no-argument constructor rather than a mock.
        EventType inputEventType = new EventType();
        EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, visitorContext);
        assertNotNull(result);
        // Each verify without a count requires exactly one annotate call matching that annotation
        // class.
        verify(messageProcessorNode).annotate(any(UsesTypeAnnotation.class));
        verify(messageProcessorNode).annotate(any(DefinesTypeAnnotation.class));
    }
}
