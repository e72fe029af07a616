/*
 * Unit tests for PipedChainTypeResolver, which is expected to pass an event type through a node's
 * child processors in order. Each child is resolved by typingMuleAstVisitor.resolveType with the
 * type produced so far, and the last output is the chain's result. The tests stub
 * getMessageProcessorNodes with zero, one or two children and stub resolveType for each step, so a
 * wrong order or input makes the stub return null and the assertion fail.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.VarDecl;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.metadata.api.model.MetadataType;

public class PipedChainTypeResolverTest {

    private PipedChainTypeResolver resolver;

    @Mock
    private MessageProcessorNode messageProcessorNode;

    @Mock
    private TypingMuleAstVisitor typingMuleAstVisitor;

    @Mock
    private TypingMuleAstVisitorContext typingMuleAstVisitorContext;

    @Before
    public void setUp() {
        MockitoAnnotations.initMocks(this);
        resolver = new PipedChainTypeResolver() {
            // Concrete implementation for testing
        };
    }

    @Test
    public void testResolveWithEmptyChain() {
        // The input holds one mocked VarDecl, so the empty-chain test compares a non-trivial event
        // type.
        EventType inputEventType = new EventType(Arrays.asList(mock(VarDecl.class)).stream());
        // With no children, resolveType is never called, and the input itself must be returned.
        Mockito.when(messageProcessorNode.getMessageProcessorNodes()).thenReturn(Stream.empty());

        EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, typingMuleAstVisitorContext);

        assertEquals(inputEventType, result);
    }

    @Test
    public void testResolveWithSingleProcessor() {
        EventType inputEventType = new EventType(Collections.singletonList(new VarDecl("input", mock(MetadataType.class))).stream());
        EventType outputEventType = new EventType(Collections.singletonList(new VarDecl("output", mock(MetadataType.class))).stream());
        MessageProcessorNode childNode = mock(MessageProcessorNode.class);

        Mockito.when(messageProcessorNode.getMessageProcessorNodes()).thenReturn(Stream.of(childNode));
        // Mockito matches these arguments by equals, so the stub answers only for this child, this
        // exact input and this context; any other call returns null.
        Mockito.when(typingMuleAstVisitor.resolveType(childNode, inputEventType, typingMuleAstVisitorContext)).thenReturn(outputEventType);

        EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, typingMuleAstVisitorContext);

        assertEquals(outputEventType, result);
    }

    @Test
    public void testResolveWithMultipleProcessors() {
        EventType inputEventType = new EventType(Collections.singletonList(new VarDecl("input", mock(MetadataType.class))).stream());
        EventType intermediateEventType = new EventType(Collections.singletonList(new VarDecl("intermediate", mock(MetadataType.class))).stream());
        EventType outputEventType = new EventType(Collections.singletonList(new VarDecl("output", mock(MetadataType.class))).stream());
        MessageProcessorNode childNode1 = mock(MessageProcessorNode.class);
        MessageProcessorNode childNode2 = mock(MessageProcessorNode.class);

        // thenReturn hands back the same Stream instance on every call, and a Java stream can be
        // consumed only once, so reading it twice would throw IllegalStateException.
        Mockito.when(messageProcessorNode.getMessageProcessorNodes()).thenReturn(Stream.of(childNode1, childNode2));
        // Trace: input goes through childNode1 to give intermediate, then intermediate goes
        // through childNode2 to give output; output is the expected result only if the children
        // are visited in stream order and each output is fed forward.
        Mockito.when(typingMuleAstVisitor.resolveType(childNode1, inputEventType, typingMuleAstVisitorContext)).thenReturn(intermediateEventType);
        Mockito.when(typingMuleAstVisitor.resolveType(childNode2, intermediateEventType, typingMuleAstVisitorContext)).thenReturn(outputEventType);

        EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, typingMuleAstVisitorContext);

        assertEquals(outputEventType, result);
    }

    @Test
    public void testIsPropagates() {
        assertTrue(resolver.isPropagates(messageProcessorNode));
    }
}
