/*
 * Unit tests for PassThroughTypeResolver, run by MockitoJUnitRunner.Silent, which creates the
 * @Mock fields before setup. setup stubs the node to hand back the mocked component model. The
 * tests check that the resolver has no component model type, that it propagates, and that resolve
 * returns its input unchanged while still annotating the node.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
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

/**
 * The Silent runner does not fail on unused stubs, which matters because the getComponentModel
 * stub from setup goes unused in tests such as testGetComponentModelType.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class PassThroughTypeResolverTest {

    private PassThroughTypeResolver resolver;

    @Mock
    private MessageProcessorNode messageProcessorNode;

    @Mock
    private ComponentAst componentModel;

    @Mock
    private TypingMuleAstVisitor typingMuleAstVisitor;

    @Mock
    private TypingMuleAstVisitorContext visitorContext;

    @Before
    public void setup() {
        resolver = new PassThroughTypeResolver();
        // Shared stub so any resolve call that reads the node's component model gets the
        // componentModel mock and not null.
        when(messageProcessorNode.getComponentModel()).thenReturn(componentModel);
    }

    @Test
    public void testGetComponentModelType() {
        Optional<ComponentModelType> componentModelType = resolver.getComponentModelType();
        // An empty Optional means this resolver claims no ComponentModelType.
        assertFalse(componentModelType.isPresent());
    }

    @Test
    public void testIsPropagates() {
        assertTrue(resolver.isPropagates(messageProcessorNode));
    }

    @Test
    public void testResolve() {
        EventType inputEventType = new EventType();

        EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, visitorContext);

        assertNotNull(result);
        // assertSame requires the very input instance back, yet the node must still receive both
        // Uses and Defines annotations.
        assertSame(inputEventType, result);

        verify(messageProcessorNode).annotate(any(UsesTypeAnnotation.class));
        verify(messageProcessorNode).annotate(any(DefinesTypeAnnotation.class));
    }
}
