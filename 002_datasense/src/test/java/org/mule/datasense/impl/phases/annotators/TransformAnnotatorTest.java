/*
 * Unit tests for TransformAnnotator, whose field named transformParser is replaced by a mock
 * through reflection. Tests then decide what the component reports as its identifier. With the
 * transform identifier from DefaultDataSense, the expected path is parse, then build on the
 * returned MuleEventExprBuilder, then one MuleEventExprAnnotation on the node. With any other
 * identifier, neither parsing nor annotation may happen.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.mockito.Mockito.any;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.impl.model.annotations.MuleEventExprAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.event.MuleEventExpr;
import org.mule.datasense.impl.model.event.MuleEventExprBuilder;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.transform.TransformParser;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;

public class TransformAnnotatorTest
{

    private TransformAnnotator transformAnnotator;

    @Mock
    private MessageProcessorNode messageProcessorNode;

    @Mock
    private AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext;

    @Mock
    private ComponentAst componentModel;

    @Mock
    private TransformParser transformParser;

    @Mock
    private MuleEventExprBuilder muleEventExprBuilder;

    @Mock
    private MuleEventExpr muleEventExpr;

    @Before
    public void setUp()
    {
        // initMocks must run before the reflective injection; otherwise the transformParser field
        // of this test still holds null and that null would be injected.
        MockitoAnnotations.initMocks(this);
        transformAnnotator = new TransformAnnotator();

        try
        {
            // If the field is renamed, getDeclaredField throws, and the wrapped RuntimeException
            // fails every test at setup rather than letting the real parser run.
            Field field = TransformAnnotator.class.getDeclaredField("transformParser");
            field.setAccessible(true);
            field.set(transformAnnotator, transformParser);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Failed to set mocked TransformParser", e);
        }
    }

    @Test
    public void testAnnotateWithTransformComponent()
    {
        when(messageProcessorNode.getComponentModel()).thenReturn(componentModel);
        // The real constant is returned, so the annotator's identifier check matches exactly as it
        // would for a real transform component.
        when(componentModel.getIdentifier()).thenReturn(DefaultDataSense.COMPONENT_IDENTIFIER_TRANSFORM);
        // Only the first argument is pinned to componentModel, while the remaining three parse
        // arguments are accepted as anything.
        when(transformParser.parse(
                eq(componentModel),
                any(),
                any(),
                any())).thenReturn(muleEventExprBuilder);
        when(muleEventExprBuilder.build()).thenReturn(muleEventExpr);
        // The resolver is a fresh mock with no stubs, so any call on it returns Mockito defaults.
        when(annotatingMuleAstVisitorContext.getDataSenseProviderResolver()).thenReturn(mock(DataSenseProviderResolver.class));

        transformAnnotator.annotate(messageProcessorNode, annotatingMuleAstVisitorContext);

        verify(messageProcessorNode).annotate(any(MuleEventExprAnnotation.class));
        verify(transformParser).parse(
                eq(componentModel),
                any(),
                any(),
                any());
        verify(muleEventExprBuilder).build();
    }

    @Test
    public void testAnnotateWithNonTransformComponent()
    {
        when(messageProcessorNode.getComponentModel()).thenReturn(componentModel);
        // A bare mock identifier is not the transform constant, so the annotator must stop before
        // calling the parser.
        when(componentModel.getIdentifier()).thenReturn(mock(ComponentIdentifier.class));

        transformAnnotator.annotate(messageProcessorNode, annotatingMuleAstVisitorContext);

        verify(messageProcessorNode, never()).annotate(any(MuleEventExprAnnotation.class));
        verify(transformParser, never()).parse(any(), any(), any(), any());
    }

    @Test
    public void testAnnotateWithNullComponentModel()
    {
        // The node returns a non-null ComponentAst mock whose getIdentifier is unstubbed and so
        // yields null. The annotator is expected to treat that as "not a transform" and skip both
        // parsing and annotation.
        when(messageProcessorNode.getComponentModel()).thenReturn(mock(ComponentAst.class));

        transformAnnotator.annotate(messageProcessorNode, annotatingMuleAstVisitorContext);

        verify(messageProcessorNode, never()).annotate(any(MuleEventExprAnnotation.class));
        verify(transformParser, never()).parse(any(), any(), any(), any());
    }

}
