/*
 * Unit tests for OperationCallTypeResolver that build a Mockito-mocked message processor node and
 * check which event type the resolver returns and which annotations it attaches. setUp links the
 * mocked node to a mocked OperationCall through an OperationCallAnnotation, so each test only
 * stubs two things: whether the node is a void operation and what return type the call reports.
 * The tests cover three cases: a void operation, a MessageMetadataType return, and a plain
 * MetadataType return. Every resolve test checks that the node receives UsesTypeAnnotation and
 * ThrowsErrorsTypeAnnotation, and only the message-return case also checks DefinesTypeAnnotation.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.OperationCallAnnotation;
import org.mule.datasense.impl.model.annotations.ThrowsErrorsTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.VoidOperationAnnotation;
import org.mule.datasense.impl.model.ast.AstNodeLocation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.operation.OperationCall;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MessageMetadataType;

public class OperationCallTypeResolverTest {

    private OperationCallTypeResolver resolver;
    private MessageProcessorNode messageProcessorNode;
    private EventType inputEventType;
    private TypingMuleAstVisitor typingMuleAstVisitor;
    private TypingMuleAstVisitorContext visitorContext;
    /**
     * The OperationCall the resolver reaches through the node's annotation; individual tests stub
     * its getReturnType.
     */
    private OperationCall operationCall;

    @Before
    public void setUp() {
        resolver = new OperationCallTypeResolver();
        messageProcessorNode = mock(MessageProcessorNode.class);
        inputEventType = mock(EventType.class);
        typingMuleAstVisitor = mock(TypingMuleAstVisitor.class);
        visitorContext = mock(TypingMuleAstVisitorContext.class);
        operationCall = mock(OperationCall.class);

        // Returning Optional.of(annotation) makes the annotation lookup succeed, so the resolver
        // gets the shared operationCall mock and not an empty Optional.
        OperationCallAnnotation annotation = mock(OperationCallAnnotation.class);
        when(annotation.getOperationCall()).thenReturn(operationCall);
        when(messageProcessorNode.getAnnotation(OperationCallAnnotation.class)).thenReturn(Optional.of(annotation));

        // Unstubbed Mockito getters return null for these types, so notification and location are
        // stubbed with mocks for any code in resolve that reports against the node.
        when(visitorContext.getAstNotification()).thenReturn(mock(AstNotification.class));
        when(messageProcessorNode.getAstNodeLocation()).thenReturn(mock(AstNodeLocation.class));
    }

    @Test
    public void testResolveWithVoidOperation() {
        // Void case: the test expects the input event type to come back and checks no
        // DefinesTypeAnnotation.
        when(messageProcessorNode.isAnnotatedWith(VoidOperationAnnotation.class)).thenReturn(true);

        EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, visitorContext);

        // A mock's equals is plain identity, so this passes only if the very inputEventType
        // instance is returned.
        assertEquals(inputEventType, result);
        verify(messageProcessorNode).annotate(any(UsesTypeAnnotation.class));
        verify(messageProcessorNode).annotate(any(ThrowsErrorsTypeAnnotation.class));
    }

    @Test
    public void testResolveWithNonVoidOperation() {
        when(messageProcessorNode.isAnnotatedWith(VoidOperationAnnotation.class)).thenReturn(false);
        // A MessageMetadataType return type is the case in which the resolver is expected to
        // derive a new type and add a DefinesTypeAnnotation.
        MessageMetadataType returnType = mock(MessageMetadataType.class);
        when(operationCall.getReturnType()).thenReturn(returnType);

        EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, visitorContext);

        // Only non-null is checked, because the derived event type has no fixed expected instance.
        assertNotNull(result);
        verify(messageProcessorNode).annotate(any(UsesTypeAnnotation.class));
        verify(messageProcessorNode).annotate(any(ThrowsErrorsTypeAnnotation.class));
        verify(messageProcessorNode).annotate(any(DefinesTypeAnnotation.class));
    }

    @Test
    public void testResolveWithNonMessageReturnType() {
        when(messageProcessorNode.isAnnotatedWith(VoidOperationAnnotation.class)).thenReturn(false);
        // A bare MetadataType is not a MessageMetadataType, and the test expects the input to come
        // back unchanged, as in the void case.
        MetadataType returnType = mock(MetadataType.class);
        when(operationCall.getReturnType()).thenReturn(returnType);

        EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, visitorContext);

        assertEquals(inputEventType, result);
        verify(messageProcessorNode).annotate(any(UsesTypeAnnotation.class));
        verify(messageProcessorNode).annotate(any(ThrowsErrorsTypeAnnotation.class));
    }

    @Test
    public void testIsPropagates() {
        assertTrue(resolver.isPropagates(messageProcessorNode));
    }
}
