/*
 * Tests BaseAstNodeVisitorContext through a small subclass that forwards to its two constructors,
 * one with and one without a TypeResolverRegistry. The collaborators are Mockito mocks created in
 * setUp. The tests then cover the stored services, the logger, and the annotation set: adding,
 * looking up by class, removing and get-or-create. The last test reads type bindings through a
 * MuleApplicationAnnotation.
 */
package org.mule.datasense.impl.model.ast;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Optional;
import java.util.Set;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.impl.model.annotations.FunctionBindingsAnnotation;
import org.mule.datasense.impl.model.annotations.GlobalBindingsAnnotation;
import org.mule.datasense.impl.model.annotations.MuleApplicationAnnotation;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

public class BaseAstNodeVisitorContextTest
{
    @Mock
    private AstNotification mockAstNotification;

    @Mock
    private ExpressionLanguageMetadataService mockExpressionLanguageMetadataService;

    @Mock
    private TypeResolverRegistry mockTypeResolverRegistry;

    private TestBaseAstNodeVisitorContext context;

    @Before
    public void setUp()
    {
        // This class has no Mockito runner, so initMocks must run before the context is built;
        // otherwise the @Mock fields are still null and the context would hold nulls.
        MockitoAnnotations.initMocks(this);
        context = new TestBaseAstNodeVisitorContext(mockTypeResolverRegistry, mockAstNotification,
                                                    mockExpressionLanguageMetadataService);
    }

    @Test
    public void testConstructorWithoutTypeResolverRegistry()
    {
        // The two-argument constructor leaves the registry unset, so getTypeResolverRegistry
        // returns null while the notification and metadata services are kept.
        TestBaseAstNodeVisitorContext contextWithoutRegistry =
                new TestBaseAstNodeVisitorContext(mockAstNotification, mockExpressionLanguageMetadataService);

        Assert.assertNull(contextWithoutRegistry.getTypeResolverRegistry());
        Assert.assertNotNull(contextWithoutRegistry.getAstNotification());
        Assert.assertNotNull(contextWithoutRegistry.getExpressionLanguageMetadataService());
    }

    @Test
    public void testConstructorWithTypeResolverRegistry()
    {
        Assert.assertNotNull(context.getTypeResolverRegistry());
        Assert.assertNotNull(context.getAstNotification());
        Assert.assertNotNull(context.getExpressionLanguageMetadataService());
    }

    @Test
    public void testLogger()
    {
        Assert.assertNotNull(context.logger());
    }

    @Test
    public void testAnnotations()
    {
        TestAnnotation testAnnotation = new TestAnnotation();
        // annotate stores the instance, and the lookups below are keyed by its class,
        // TestAnnotation.
        context.annotate(testAnnotation);

        Set<VisitorContextAnnotation> annotations = context.getAnnotations();
        Assert.assertTrue(annotations.contains(testAnnotation));

        Optional<TestAnnotation> retrievedAnnotation = context.getAnnotation(TestAnnotation.class);
        Assert.assertTrue(retrievedAnnotation.isPresent());
        Assert.assertEquals(testAnnotation, retrievedAnnotation.get());

        Assert.assertTrue(context.isAnnotatedWith(TestAnnotation.class));

        // Test deannotation
        Optional<TestAnnotation> deannotated = context.deannotate(TestAnnotation.class);
        Assert.assertTrue(deannotated.isPresent());
        Assert.assertEquals(testAnnotation, deannotated.get());
        Assert.assertFalse(context.isAnnotatedWith(TestAnnotation.class));
    }

    @Test
    public void testGetOrCreateAnnotation()
    {
        // With no TestAnnotation present yet, the supplier runs and its new instance is stored.
        TestAnnotation createdAnnotation = context.getOrCreateAnnotation(TestAnnotation.class, TestAnnotation::new);
        Assert.assertNotNull(createdAnnotation);

        // Try to create another one - should get the original
        TestAnnotation retrievedAnnotation = context.getOrCreateAnnotation(TestAnnotation.class, TestAnnotation::new);
        Assert.assertEquals(createdAnnotation, retrievedAnnotation);
    }

    @Test
    public void testGetTypeBindings()
    {
        MuleApplicationAnnotation mockMuleAppAnnotation = mock(MuleApplicationAnnotation.class);
        AstNode mockMuleAppNode = mock(AstNode.class);
        GlobalBindingsAnnotation mockGlobalBindings = mock(GlobalBindingsAnnotation.class);
        FunctionBindingsAnnotation mockFunctionBindings = mock(FunctionBindingsAnnotation.class);
        TypeBindings mockGlobalTypeBindings = mock(TypeBindings.class);
        TypeBindings mockFunctionTypeBindings = mock(TypeBindings.class);

        // Setup mocks
        when(mockMuleAppAnnotation.getMuleApplicationNode()).thenReturn(mock(MuleApplicationNode.class));
        when(mockMuleAppNode.getAnnotation(GlobalBindingsAnnotation.class)).thenReturn(Optional.of(mockGlobalBindings));
        when(mockMuleAppNode.getAnnotation(FunctionBindingsAnnotation.class)).thenReturn(Optional.of(mockFunctionBindings));
        when(mockGlobalBindings.getTypeBindings()).thenReturn(mockGlobalTypeBindings);
        when(mockFunctionBindings.getFunctionBindings()).thenReturn(mockFunctionTypeBindings);

        context.annotate(mockMuleAppAnnotation);

        // getTypeBindings works from the MuleApplicationAnnotation added above; the test only
        // checks that some bindings object comes back.
        TypeBindings result = context.getTypeBindings();
        Assert.assertNotNull(result);
    }

    /**
     * Exposes both superclass constructors unchanged, giving the tests an instance of the base
     * context with no added behavior.
     */
    private static class TestBaseAstNodeVisitorContext extends BaseAstNodeVisitorContext
    {

        public TestBaseAstNodeVisitorContext(AstNotification astNotification, ExpressionLanguageMetadataService expressionLanguageMetadataService)
        {
            super(astNotification, expressionLanguageMetadataService);
        }

        public TestBaseAstNodeVisitorContext(TypeResolverRegistry typeResolverRegistry, AstNotification astNotification, ExpressionLanguageMetadataService expressionLanguageMetadataService)
        {
            super(typeResolverRegistry, astNotification, expressionLanguageMetadataService);
        }
    }

    /**
     * A marker annotation with no state. It inherits Object equality, so only the same instance
     * compares equal.
     */
    private static class TestAnnotation implements VisitorContextAnnotation {}
}
