/*
 * Unit tests for RaiseErrorTypeResolver that check its component model type and how the node is
 * annotated depending on the component model. When the model's "General"/"type" parameter holds an
 * error type string, the node must get Uses, ThrowsErrors and Defines annotations. When the
 * component model is null, ThrowsErrorsTypeAnnotation must never be added, but Uses and Defines
 * still are. Collaborators are fresh mocks from setUp, and the component model is stubbed per
 * test.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.ThrowsErrorsTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.meta.model.error.ErrorModel;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

public class RaiseErrorTypeResolverTest {

    private RaiseErrorTypeResolver resolver;
    private MessageProcessorNode messageProcessorNode;
    private ComponentAst componentModel;
    private TypingMuleAstVisitor typingMuleAstVisitor;
    private TypingMuleAstVisitorContext visitorContext;

    @Before
    public void setUp() {
        resolver = new RaiseErrorTypeResolver();
        messageProcessorNode = mock(MessageProcessorNode.class);
        componentModel = mock(ComponentAst.class);
        typingMuleAstVisitor = mock(TypingMuleAstVisitor.class);
        visitorContext = mock(TypingMuleAstVisitorContext.class);
    }

    @Test
    public void testGetComponentModelType() {
        // The resolver must report MESSAGE_PROCESSOR_NODE wrapped in an Optional, compared by
        // value with Optional.of.
        assertEquals(Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE), resolver.getComponentModelType());
    }

    @Test
    public void testResolveWithErrorType() {
        ComponentParameterAst parameterModel = mock(ComponentParameterAst.class);
        when(messageProcessorNode.getComponentModel()).thenReturn(componentModel);
        // The resolver is expected to read the error type from the parameter named "type" in the
        // "General" group.
        when(componentModel.getParameter("General", "type")).thenReturn(parameterModel);
        // The parameter value is the right side of an Either carrying the error type as a plain
        // string; a null left class is passed.
        when(parameterModel.getValue()).thenReturn(Either.right(null, "CUSTOM:ERROR"));

        ErrorModel errorModel = mock(ErrorModel.class);

        EventType result = resolver.resolve(messageProcessorNode, new EventType(), typingMuleAstVisitor, visitorContext);

        verify(messageProcessorNode).annotate(any(UsesTypeAnnotation.class));
        verify(messageProcessorNode).annotate(any(ThrowsErrorsTypeAnnotation.class));
        verify(messageProcessorNode).annotate(any(DefinesTypeAnnotation.class));

        assertNotNull(result);
        assertTrue(result instanceof EventType);
    }

    @Test
    public void testResolveWithoutErrorType() {
        // A null component model is the path with no error type, so the resolver must handle it
        // without throwing.
        when(messageProcessorNode.getComponentModel()).thenReturn(null);

        EventType result = resolver.resolve(messageProcessorNode, new EventType(), typingMuleAstVisitor, visitorContext);

        verify(messageProcessorNode).annotate(any(UsesTypeAnnotation.class));
        // never() makes the test fail if any ThrowsErrorsTypeAnnotation is added when no error
        // type is available.
        verify(messageProcessorNode, never()).annotate(any(ThrowsErrorsTypeAnnotation.class));
        verify(messageProcessorNode).annotate(any(DefinesTypeAnnotation.class));

        assertNotNull(result);
        assertTrue(result instanceof EventType);
    }

    @Test
    public void testIsPropagates() {
        assertTrue(resolver.isPropagates(messageProcessorNode));
    }
}
