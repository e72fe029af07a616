/*
 * Unit tests for TypeResolverAnnotator, which receives its TypeResolverRegistry through the
 * constructor. The registry is looked up with the node's component identifier. A present resolver
 * must produce one TypeResolverAnnotation on the node, and an empty Optional must produce none.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.annotations.TypeResolverAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;

public class TypeResolverAnnotatorTest
{

    /**
     * The registry is passed through the constructor, so no reflection is needed to replace it
     * with a mock.
     */
    private TypeResolverRegistry typeResolverRegistry;
    private MessageProcessorNode messageProcessorNode;
    private AnnotatingMuleAstVisitorContext visitorContext;
    private ComponentAst componentAst;
    private ComponentIdentifier componentIdentifier;
    private TypeResolver typeResolver;

    @Before
    public void setUp()
    {
        typeResolverRegistry = mock(TypeResolverRegistry.class);
        messageProcessorNode = mock(MessageProcessorNode.class);
        visitorContext = mock(AnnotatingMuleAstVisitorContext.class);
        componentAst = mock(ComponentAst.class);
        componentIdentifier = mock(ComponentIdentifier.class);
        typeResolver = mock(TypeResolver.class);

        // Both the component model and the identifier are stubbed. The registry stubs below are
        // keyed on the identifier returned by getComponentIdentifier.
        when(messageProcessorNode.getComponentModel()).thenReturn(componentAst);
        when(messageProcessorNode.getComponentIdentifier()).thenReturn(componentIdentifier);
    }

    @Test
    public void testAnnotateWithTypeResolver()
    {
        // The stub matches only this exact componentIdentifier instance; looking up any other
        // identifier would get Mockito's default for an Optional return type, which is empty.
        when(typeResolverRegistry.get(componentIdentifier))
                .thenReturn(Optional.of(typeResolver));

        TypeResolverAnnotator annotator = new TypeResolverAnnotator(typeResolverRegistry);
        annotator.annotate(messageProcessorNode, visitorContext);

        verify(messageProcessorNode).annotate(any(TypeResolverAnnotation.class));
    }

    @Test
    public void testAnnotateWithoutTypeResolver()
    {
        when(typeResolverRegistry.get(componentIdentifier))
                .thenReturn(Optional.empty());

        TypeResolverAnnotator annotator = new TypeResolverAnnotator(typeResolverRegistry);
        annotator.annotate(messageProcessorNode, visitorContext);

        // An empty registry result means the node is left without a TypeResolverAnnotation.
        verify(messageProcessorNode, never()).annotate(any(TypeResolverAnnotation.class));
    }
}
