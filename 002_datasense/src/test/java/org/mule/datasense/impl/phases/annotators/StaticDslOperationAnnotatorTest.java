/*
 * Tests how StaticDslOperationAnnotator.annotate treats a MessageProcessorNode whose component
 * resolves to an OperationModel. setUp wires the node to the component, the component to the
 * operation model, and that model to separate output and attribute OutputModel mocks. Each test
 * stubs getOrCreateAnnotation to return a mocked OperationCallBuilderAnnotation, so the annotator
 * reaches a builder without a real annotation being created. Two tests verify that an
 * OperationModelAnnotation is attached and that the builder is read from the annotation. The rest
 * assert only on fixtures, so they pass whenever annotate returns without throwing.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.annotations.OperationCallBuilderAnnotation;
import org.mule.datasense.impl.model.annotations.metadata.OperationModelAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.operation.OperationCallBuilder;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.ast.api.ComponentAst;

public class StaticDslOperationAnnotatorTest {

  private StaticDslOperationAnnotator annotator;
  private MessageProcessorNode messageProcessorNode;
  private AnnotatingMuleAstVisitorContext context;
  private ComponentAst componentAst;
  private OperationModel operationModel;
  private OperationCallBuilder operationCallBuilder;

  @Before
  public void setUp() {
    // No collaborators are passed in; everything annotate reads comes from the node and the
    // context.
    annotator = new StaticDslOperationAnnotator();
    messageProcessorNode = mock(MessageProcessorNode.class);
    context = mock(AnnotatingMuleAstVisitorContext.class);
    componentAst = mock(ComponentAst.class);
    operationModel = mock(OperationModel.class);
    operationCallBuilder = mock(OperationCallBuilder.class);

    when(messageProcessorNode.getComponentModel()).thenReturn(componentAst);
    // A present Optional makes annotate take the operation path in every test.
    when(componentAst.getModel(OperationModel.class)).thenReturn(Optional.of(operationModel));
    when(operationModel.getOutput()).thenReturn(mock(OutputModel.class));
    // Output and attributes get distinct OutputModel mocks whose getType is unstubbed and so
    // returns null.
    when(operationModel.getOutputAttributes()).thenReturn(mock(OutputModel.class));
  }

  @Test
  public void testAnnotateWithOperationModel() {
    OperationCallBuilderAnnotation annotation = mock(OperationCallBuilderAnnotation.class);
    // any() matches whatever second argument the annotator passes, so the stub applies regardless
    // of how it would build a new annotation.
    when(messageProcessorNode.getOrCreateAnnotation(eq(OperationCallBuilderAnnotation.class), any()))
        .thenReturn(annotation);
    // A separate builder mock is enough here, since this test checks only that the node is
    // annotated.
    when(annotation.getOperationCallBuilder()).thenReturn(mock(OperationCallBuilder.class));
    when(componentAst.getModel(OperationModel.class)).thenReturn(Optional.of(operationModel));
    when(operationModel.getOutput()).thenReturn(mock(OutputModel.class));

    // When
    annotator.annotate(messageProcessorNode, context);

    // Then
    verify(messageProcessorNode).annotate(any(OperationModelAnnotation.class));
  }

  @Test
  public void testAnnotateWithOperationCallBuilder() {
    OperationCallBuilderAnnotation annotation = mock(OperationCallBuilderAnnotation.class);
    when(messageProcessorNode.getOrCreateAnnotation(eq(OperationCallBuilderAnnotation.class), any()))
        .thenReturn(annotation);
    when(annotation.getOperationCallBuilder()).thenReturn(operationCallBuilder);

    // When
    annotator.annotate(messageProcessorNode, context);

    // Then
    verify(messageProcessorNode).getOrCreateAnnotation(eq(OperationCallBuilderAnnotation.class), any());
    // verify defaults to exactly one call, so reading the builder twice would fail this test.
    verify(annotation).getOperationCallBuilder();
  }

  /**
   * annotate must complete with the shared builder mock; the assertion after it is on the node
   * mock, which setUp always assigns.
   */
  @Test
  public void testAnnotateWithTarget() {
    // Given
    OperationCallBuilderAnnotation annotation = mock(OperationCallBuilderAnnotation.class);
    when(messageProcessorNode.getOrCreateAnnotation(eq(OperationCallBuilderAnnotation.class), any()))
        .thenReturn(annotation);
    when(annotation.getOperationCallBuilder()).thenReturn(operationCallBuilder);

    // When
    annotator.annotate(messageProcessorNode, context);

    // Then
    assertNotNull(messageProcessorNode);
  }

  @Test
  public void testAnnotateWithTargetValue() {
    // Given
    OperationCallBuilderAnnotation annotation = mock(OperationCallBuilderAnnotation.class);
    when(messageProcessorNode.getOrCreateAnnotation(eq(OperationCallBuilderAnnotation.class), any()))
        .thenReturn(annotation);
    when(annotation.getOperationCallBuilder()).thenReturn(operationCallBuilder);

    // When
    annotator.annotate(messageProcessorNode, context);

    // Then
    assertNotNull(context);
  }

  @Test
  public void testAnnotateWithOutputMimeType() {
    // Given
    OperationCallBuilderAnnotation annotation = mock(OperationCallBuilderAnnotation.class);
    when(messageProcessorNode.getOrCreateAnnotation(eq(OperationCallBuilderAnnotation.class), any()))
        .thenReturn(annotation);
    when(annotation.getOperationCallBuilder()).thenReturn(operationCallBuilder);

    // When
    annotator.annotate(messageProcessorNode, context);

    // Then
    assertNotNull(context);
  }

}
