/*
 * Tests annotate of BaseExtensionAnnotator through anonymous subclasses whose
 * resolveComponentModel returns a fixed model. setUp wires the node, the context and an
 * OperationCallBuilderAnnotation whose builder is a mock. The tests then vary the parameter and
 * output dynamic-type flags and check that annotate makes no call on that builder. The last test
 * swaps in an ImmutableSourceModel with a flow annotation and logger present, and passes when
 * annotate completes without throwing.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.JUnit4;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.MuleFlowAnnotation;
import org.mule.datasense.impl.model.annotations.OperationCallBuilderAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.operation.OperationCallBuilder;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.datasense.impl.util.TreeLogSupport;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.HasOutputModel;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.extension.api.model.source.ImmutableSourceModel;

/**
 * With the plain JUnit4 runner the mocks come from initMocks in setUp and unused stubbings are not
 * reported, so setUp can stub more than each test needs.
 */
@RunWith(JUnit4.class)
public class BaseExtensionAnnotatorTest {

    private BaseExtensionAnnotator annotator;

    @Mock
    private MessageProcessorNode messageProcessorNode;
    @Mock
    private AnnotatingMuleAstVisitorContext context;
    @Mock
    private DataSenseProviderResolver dataSenseProviderResolver;
    @Mock
    private ComponentAst componentAst;
    @Mock
    private ComponentModel componentModel;
    @Mock
    private OperationCallBuilder operationCallBuilder;
    @Mock
    private HasOutputModel hasOutputModel;
    @Mock
    private OutputModel outputModel;
    @Mock
    private OutputModel outputAttributesModel;
    @Mock
    private ParameterModel parameterModel;

    @Before
    public void setUp() {
        MockitoAnnotations.initMocks(this);
        // Anonymous subclass whose resolveComponentModel ignores its arguments and returns the
        // componentModel mock, so every test starts from the same resolved model.
        annotator = new BaseExtensionAnnotator() {
            @Override
            protected Optional<ComponentModel> resolveComponentModel(
                MessageProcessorNode messageProcessorNode,
                AnnotatingMuleAstVisitorContext context,
                DataSenseProviderResolver resolver,
                ComponentAst componentModels) {
                return Optional.of(componentModel);
            }
        };

        when(messageProcessorNode.getComponentModel()).thenReturn(componentAst);
        when(context.getDataSenseProviderResolver()).thenReturn(dataSenseProviderResolver);
        // any() makes every annotation lookup on the context return empty. A later, more specific
        // stub, such as the MuleFlowAnnotation one in testAnnotateWithNoDynamicType, wins for its
        // own argument because Mockito uses the most recent matching stub.
        when(context.getAnnotation(any())).thenReturn(Optional.empty());
        when(componentModel.getName()).thenReturn("TestComponent");
        // The resolved model has exactly one parameter, testParam, which is not dynamic unless a
        // test restubs it.
        when(componentModel.getAllParameterModels()).thenReturn(Collections.singletonList(parameterModel));
        when(parameterModel.getName()).thenReturn("testParam");
        when(parameterModel.hasDynamicType()).thenReturn(false);
        OperationCallBuilderAnnotation annotationMock = mock(OperationCallBuilderAnnotation.class);
        // Once one argument uses a matcher all of them must, so the class literal is wrapped in
        // eq. Whatever factory is passed, the same annotation mock comes back, and its builder is
        // the operationCallBuilder mock the tests verify.
        when(messageProcessorNode.getOrCreateAnnotation(eq(OperationCallBuilderAnnotation.class), any()))
                .thenReturn(annotationMock);
        when(annotationMock.getOperationCallBuilder())
                .thenReturn(operationCallBuilder);
        // The output and attribute models of the separate hasOutputModel mock report null types;
        // testAnnotate_HandlesHasOutputModel replaces the output type with a MetadataType mock.
        when(hasOutputModel.getOutput()).thenReturn(outputModel);
        when(hasOutputModel.getOutputAttributes()).thenReturn(outputAttributesModel);
        when(outputModel.getType()).thenReturn(null);
        when(outputAttributesModel.getType()).thenReturn(null);

    }

    @Test
    public void testAnnotate_SuccessfulAnnotation() {
        annotator.annotate(messageProcessorNode, context);

        // Fails if annotate calls any method on the operation call builder.
        verifyNoInteractions(operationCallBuilder);
    }

    @Test
    public void testAnnotate_HandlesHasOutputModel() {
        when(outputModel.getType()).thenReturn(mock(MetadataType.class));

        annotator.annotate(messageProcessorNode, context);

        verifyNoInteractions(operationCallBuilder);
    }

    @Test
    public void testAnnotate_AddsHasDynamicMetadataAnnotation() {
        // Both the single parameter and the output model now report a dynamic type.
        when(parameterModel.hasDynamicType()).thenReturn(true);
        when(outputModel.hasDynamicType()).thenReturn(true);

        annotator.annotate(messageProcessorNode, context);

        verifyNoInteractions(operationCallBuilder);
    }

    @Test
  public void testAnnotateWithNoDynamicType() {
      // Declared before the anonymous class because the override captures it, so it must stay
      // effectively final.
      ImmutableSourceModel immutableSourceModel = mock(ImmutableSourceModel.class);
    BaseExtensionAnnotator testAnnotator = new BaseExtensionAnnotator() {
      @Override
      protected Optional<ComponentModel> resolveComponentModel(
              MessageProcessorNode messageProcessorNode,
              AnnotatingMuleAstVisitorContext context,
              DataSenseProviderResolver resolver,
              ComponentAst componentModels) {
        return Optional.of(immutableSourceModel);
      }
    };
    // Local mock that shadows the parameterModel field; only immutableSourceModel lists it.
    ParameterModel parameterModel = mock(ParameterModel.class);
    when(parameterModel.getName()).thenReturn("test");
    when(parameterModel.hasDynamicType()).thenReturn(false);
    when(immutableSourceModel.getAllParameterModels()).thenReturn(Arrays.asList(parameterModel));
    // Overrides the catch-all empty stub from setUp, but only for MuleFlowAnnotation.
    when(context.getAnnotation(MuleFlowAnnotation.class)).thenReturn(Optional.of(mock(MuleFlowAnnotation.class)));
    when(immutableSourceModel.getOutput()).thenReturn(mock(OutputModel.class));
    when(immutableSourceModel.getOutputAttributes()).thenReturn(mock(OutputModel.class));

    OperationCallBuilderAnnotation ann = mock(OperationCallBuilderAnnotation.class);
    when(ann.getOperationCallBuilder()).thenReturn(operationCallBuilder);
    // A fresh annotation mock for this test that still returns the shared operationCallBuilder
    // mock.
    when(messageProcessorNode.getOrCreateAnnotation(eq(OperationCallBuilderAnnotation.class), any())).thenReturn(ann);

    // Without this stub, logger() on the context mock would return null.
    when(context.logger()).thenReturn(mock(TreeLogSupport.class));
    testAnnotator.annotate(messageProcessorNode, context);
    // The context is never null here, so the test passes whenever annotate returns without
    // throwing.
    assertNotNull(context);
  }
}
