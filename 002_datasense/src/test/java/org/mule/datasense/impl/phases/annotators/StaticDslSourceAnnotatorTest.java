/*
 * Tests StaticDslSourceAnnotator.annotate on a mocked node in two cases. In the first, the
 * component has a SourceModel and annotate is expected to throw under the stubbed parameters. In
 * the second, it has none, and annotate must neither attach a SourceModelAnnotation nor fetch the
 * call-builder annotation.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.annotations.OperationCallBuilderAnnotation;
import org.mule.datasense.impl.model.annotations.metadata.SourceModelAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.operation.OperationCallBuilder;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

public class StaticDslSourceAnnotatorTest {

  private StaticDslSourceAnnotator annotator;
  private MessageProcessorNode messageProcessorNode;
  private AnnotatingMuleAstVisitorContext context;
  private ComponentAst componentAst;
  private SourceModel sourceModel;
  private OperationCallBuilder operationCallBuilder;

  @Before
  public void setUp() {
    annotator = new StaticDslSourceAnnotator();
    messageProcessorNode = mock(MessageProcessorNode.class);
    context = mock(AnnotatingMuleAstVisitorContext.class);
    componentAst = mock(ComponentAst.class);
    sourceModel = mock(SourceModel.class);
    operationCallBuilder = mock(OperationCallBuilder.class);

    when(messageProcessorNode.getComponentModel()).thenReturn(componentAst);
    // This is the default for every test: the component reports a SourceModel, and the second test
    // overrides it with Optional.empty().
    when(componentAst.getModel(eq(SourceModel.class))).thenReturn(Optional.of(sourceModel));
  }

  /**
   * Passes if any Exception escapes annotate; once it throws, the verify lines after the call do
   * not run.
   */
  @Test(expected = Exception.class)
  public void testAnnotateWithSourceModel_throwsError() {
    // Given
    OperationCallBuilderAnnotation astNodeAnnotation = mock(OperationCallBuilderAnnotation.class);
    ComponentParameterAst componentParameterAst = mock(ComponentParameterAst.class);
    when(messageProcessorNode.getOrCreateAnnotation(eq(OperationCallBuilderAnnotation.class), any()))
        .thenReturn(astNodeAnnotation);
    when(astNodeAnnotation.getOperationCallBuilder()).thenReturn(operationCallBuilder);
    // getComponentModel() returns componentAst, so this stubs componentAst.getParameter for any
    // pair of strings to return the one parameter mock.
    when(messageProcessorNode.getComponentModel().getParameter(anyString(), anyString())).thenReturn(componentParameterAst);
    // Every parameter lookup therefore yields a right-hand Either holding the string "test".
    when(componentParameterAst.getValue()).thenReturn(Either.right("test"));

    // When
    annotator.annotate(messageProcessorNode, context);

    // Then
    verify(messageProcessorNode).annotate(any(SourceModelAnnotation.class));
    verify(messageProcessorNode).getOrCreateAnnotation(eq(OperationCallBuilderAnnotation.class), any());
  }

  /**
   * Overriding the SourceModel lookup with an empty Optional checks that annotate does nothing
   * when no source model is found.
   */
  @Test
  public void testAnnotateWithoutSourceModel() {
    // Given
    when(componentAst.getModel(eq(SourceModel.class))).thenReturn(Optional.empty());

    // When
    annotator.annotate(messageProcessorNode, context);

    // Then
    verify(messageProcessorNode, never()).annotate(any(SourceModelAnnotation.class));
    // never() on getOrCreateAnnotation confirms the annotator stops before reaching the builder.
    verify(messageProcessorNode, never()).getOrCreateAnnotation(eq(OperationCallBuilderAnnotation.class), any());
  }
}
