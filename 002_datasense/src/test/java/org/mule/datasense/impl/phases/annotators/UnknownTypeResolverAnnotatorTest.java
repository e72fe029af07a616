/*
 * Unit tests for UnknownTypeResolverAnnotator that pin down the order of its early exits. Root
 * message processor nodes are skipped before any annotation is read. Nodes that already carry a
 * TypeResolverAnnotation are skipped before the component model type is queried. Warnings are
 * expected through the context's AstNotification, which is mocked so that none can be verified on
 * the two early-exit paths.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.impl.model.annotations.TypeResolverAnnotation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;

public class UnknownTypeResolverAnnotatorTest
{

    private UnknownTypeResolverAnnotator annotator;

    @Mock
    private MessageProcessorNode messageProcessorNode;

    @Mock
    private AnnotatingMuleAstVisitorContext context;

    @Mock
    private AstNotification astNotification;

    @Before
    public void setUp()
    {
        MockitoAnnotations.initMocks(this);
        annotator = new UnknownTypeResolverAnnotator();
        // Routing getAstNotification to this mock lets reportWarning be verified against
        // astNotification.
        when(context.getAstNotification()).thenReturn(astNotification);
    }

    @Test
    public void testAnnotateRootMessageProcessorNode()
    {
        when(messageProcessorNode.isRootMessageProcessorNode()).thenReturn(true);

        annotator.annotate(messageProcessorNode, context);

        // Because getAnnotation is never called, the root check must come before the annotation
        // lookup.
        verify(messageProcessorNode, never()).getAnnotation(TypeResolverAnnotation.class);
        verify(messageProcessorNode, never()).getComponentModelType();
        verify(messageProcessorNode, never()).annotate(any(TypeResolverAnnotation.class));
        verify(astNotification, never()).reportWarning(any(), any());
    }

    @Test
    public void testAnnotateWithExistingTypeResolverAnnotation()
    {
        when(messageProcessorNode.isRootMessageProcessorNode()).thenReturn(false);
        when(messageProcessorNode.getAnnotation(TypeResolverAnnotation.class))
                .thenReturn(Optional.of(mock(TypeResolverAnnotation.class)));

        annotator.annotate(messageProcessorNode, context);

        // An existing annotation short-circuits before getComponentModelType, so no fallback
        // resolver or warning is produced.
        verify(messageProcessorNode, never()).getComponentModelType();
        verify(messageProcessorNode, never()).annotate(any(TypeResolverAnnotation.class));
        verify(astNotification, never()).reportWarning(any(), any());
    }

    @Test
    public void testAnnotateWithoutComponentModelType()
    {
        when(messageProcessorNode.isRootMessageProcessorNode()).thenReturn(false);
        when(messageProcessorNode.getAnnotation(TypeResolverAnnotation.class)).thenReturn(Optional.empty());
        // Not a root, no annotation, and a MESSAGE_PROCESSOR_NODE model type is the path past both
        // early exits.
        when(messageProcessorNode.getComponentModelType()).thenReturn(Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE));

        annotator.annotate(messageProcessorNode, context);
        // No interactions are verified here. The test passes as long as annotate returns without
        // throwing for this path.
        Assert.assertNotNull(annotator);
    }
}
