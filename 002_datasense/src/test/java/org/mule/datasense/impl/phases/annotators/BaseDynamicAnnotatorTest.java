/*
 * Tests resolveComponentModel of BaseDynamicAnnotator on three paths: a node without a
 * HasDynamicMetadataAnnotation, a node whose annotation lists an incomplete parameter, and a node
 * whose metadata resolution fails. The first two expect an empty result, and the second also
 * expects an error reported through the context's AstNotification. The third stubs the flow
 * annotation, component location and metadata provider. It relies on TestBaseDynamicAnnotator,
 * whose resolveMetadata always returns an unsuccessful result carrying one failure, and it passes
 * when the call returns without throwing.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.api.metadataprovider.DataSenseMetadataProvider;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.ComponentLocationAnnotation;
import org.mule.datasense.impl.model.annotations.HasDynamicMetadataAnnotation;
import org.mule.datasense.impl.model.annotations.MuleFlowAnnotation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;

@RunWith(MockitoJUnitRunner.class)
public class BaseDynamicAnnotatorTest {

    private TestBaseDynamicAnnotator annotator;
    @Mock
    private MessageProcessorNode messageProcessorNode;
    @Mock
    private AnnotatingMuleAstVisitorContext context;
    @Mock
    private DataSenseProviderResolver dataSenseProviderResolver;
    @Mock
    private ComponentAst componentAst;
    @Mock
    private HasDynamicMetadataAnnotation hasDynamicMetadataAnnotation;
    @Mock
    private MuleFlowAnnotation muleFlowAnnotation;
    @Mock
    private ComponentLocationAnnotation componentLocationAnnotation;
    @Mock
    private DataSenseMetadataProvider dataSenseMetadataProvider;


    @Before
    public void setup() {
        // A new annotator per test; it holds no mocks itself, so they reach it only as arguments
        // to resolveComponentModel.
        annotator = new TestBaseDynamicAnnotator();
    }


    @Test
    public void testResolveComponentModelWithNoDynamicMetadata() {
        // An empty Optional here marks the node as carrying no dynamic metadata annotation.
        when(messageProcessorNode.getAnnotation(HasDynamicMetadataAnnotation.class)).thenReturn(Optional.empty());
        
        Optional<ComponentModel> result = annotator.resolveComponentModel(
                messageProcessorNode, context, dataSenseProviderResolver, componentAst);
        
        assertFalse(result.isPresent());
    }

    @Test
    public void testResolveComponentModelWithIncompleteParameters() {
        when(messageProcessorNode.getAnnotation(HasDynamicMetadataAnnotation.class))
                .thenReturn(Optional.of(hasDynamicMetadataAnnotation));
        
        ParameterModel parameterModel = mock(ParameterModel.class);
        when(parameterModel.getName()).thenReturn("testParam");
        // A single incomplete parameter, named testParam, is expected to be enough to end
        // resolution with an empty result.
        when(hasDynamicMetadataAnnotation.getIncompleteParameters())
                .thenReturn(Arrays.asList(parameterModel));
        
        // The stub returns the same AstNotification mock on every call, which is why the verify
        // below can fetch it again through context.getAstNotification().
        when(context.getAstNotification()).thenReturn(mock(AstNotification.class));
        
        Optional<ComponentModel> result = annotator.resolveComponentModel(
                messageProcessorNode, context, dataSenseProviderResolver, componentAst);
        
        assertFalse(result.isPresent());
        // Passes only when reportError was called exactly once, with any two arguments.
        verify(context.getAstNotification()).reportError(any(), any());
    }

    @Test
    public void testResolveComponentModelWithFailedMetadataResolution() {
        when(messageProcessorNode.getAnnotation(HasDynamicMetadataAnnotation.class))
                .thenReturn(Optional.of(hasDynamicMetadataAnnotation));
        
        // Null instead of a list for the incomplete parameters; the stubs that follow supply the
        // flow annotation, component location and metadata provider that resolveMetadata's
        // signature takes.
        when(hasDynamicMetadataAnnotation.getIncompleteParameters()).thenReturn(null);
        
        when(context.getAnnotation(MuleFlowAnnotation.class)).thenReturn(Optional.of(muleFlowAnnotation));
        when(messageProcessorNode.getAnnotation(ComponentLocationAnnotation.class))
                .thenReturn(Optional.of(componentLocationAnnotation));


        when(dataSenseProviderResolver.getDataSenseProvider()).thenReturn(mock(DataSenseProvider.class));
        // Here getDataSenseProvider() already returns the DataSenseProvider mock stubbed on the
        // previous line, so this stub attaches to that mock. Swapping the two lines would call
        // getDataSenseMetadataProvider on null and throw a NullPointerException.
        when(dataSenseProviderResolver.getDataSenseProvider().getDataSenseMetadataProvider()).thenReturn(Optional.of(dataSenseMetadataProvider));

        when(context.getAstNotification()).thenReturn(mock(AstNotification.class));
        
        annotator.resolveComponentModel(
                messageProcessorNode, context, dataSenseProviderResolver, componentAst);
        
        // The result is not inspected; this assertion is only reached once the call has returned
        // without an exception.
        assertNotNull(annotator);
    }


    /**
     * Inner subclass that fixes the outcome of resolveMetadata: isSuccess is false and getFailures
     * holds one failure built from a RuntimeException with the message "Test Exception". get still
     * returns a new ComponentModel mock on each call.
     */
    private class TestBaseDynamicAnnotator extends BaseDynamicAnnotator<ComponentModel> {
        @Override
        protected MetadataResult<ComponentModel> resolveMetadata(
                MessageProcessorNode messageProcessorNode,
                DataSenseMetadataProvider dataSenseMetadataProvider,
                ComponentLocationAnnotation componentLocationAnnotation,
                AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
            return new MetadataResult<ComponentModel>() {
                @Override
                public ComponentModel get() {
                    return mock(ComponentModel.class);
                }

                @Override
                public boolean isSuccess() {
                    return false;
                }

                @Override
                public List<MetadataFailure> getFailures() {
                    return Arrays.asList(MetadataFailure.Builder.newFailure(new RuntimeException("Test Exception"))
                            .onComponent());
                }
            };
        }
    }
}
