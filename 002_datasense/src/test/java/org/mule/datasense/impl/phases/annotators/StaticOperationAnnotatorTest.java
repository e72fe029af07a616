/*
 * Tests StaticOperationAnnotator, which gets its operation model from the context's
 * DataSenseProviderResolver rather than from the component. setUp builds one mock chain for both
 * tests. The context supplies a logger, the resolver and a MuleFlowAnnotation, and the node
 * supplies the component and an annotation holding the builder. The operation model has a name, no
 * parameters, and non-dynamic output and attributes. The two tests differ only in what the
 * resolver returns, and each checks whether an OperationModelAnnotation is attached.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.MuleFlowAnnotation;
import org.mule.datasense.impl.model.annotations.OperationCallBuilderAnnotation;
import org.mule.datasense.impl.model.annotations.metadata.OperationModelAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.operation.OperationCallBuilder;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.datasense.impl.util.TreeLogSupport;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.ast.api.ComponentAst;

public class StaticOperationAnnotatorTest {

  private DataSenseProviderResolver dataSenseProviderResolver;
  private MessageProcessorNode messageProcessorNode;
  private AnnotatingMuleAstVisitorContext visitorContext;
  private ComponentAst componentAst;
  private OperationModel operationModel;
  private MuleFlowAnnotation muleFlowAnnotation;
  private TreeLogSupport logger;
  private OperationCallBuilder operationCallBuilder;
  private OutputModel outputModel;
  private OutputModel outputAttributesModel;
  private MetadataType metadataType;

  @Before
  public void setUp() {
    // Mock necessary objects and behaviors
    dataSenseProviderResolver = mock(DataSenseProviderResolver.class);
    messageProcessorNode = mock(MessageProcessorNode.class);
    visitorContext = mock(AnnotatingMuleAstVisitorContext.class);
    componentAst = mock(ComponentAst.class);
    operationModel = mock(OperationModel.class);
    muleFlowAnnotation = mock(MuleFlowAnnotation.class);
    logger = mock(TreeLogSupport.class);
    operationCallBuilder = mock(OperationCallBuilder.class);
    outputModel = mock(OutputModel.class);
    outputAttributesModel = mock(OutputModel.class);
    metadataType = mock(MetadataType.class);
    // Output and output attributes are separate mocks, but both report the same metadataType and
    // no dynamic type.
    when(operationModel.getOutput()).thenReturn(outputModel);
    when(operationModel.getOutputAttributes()).thenReturn(outputAttributesModel);
    when(outputModel.getType()).thenReturn(metadataType);
    when(outputAttributesModel.getType()).thenReturn(metadataType);
    when(outputModel.hasDynamicType()).thenReturn(false);
    when(outputAttributesModel.hasDynamicType()).thenReturn(false);
    when(visitorContext.logger()).thenReturn(logger);
    // any(Object[].class) matches the varargs array, so both the varargs and the plain debug
    // overloads are stubbed as no-ops.
    doNothing().when(logger).debug(anyString(), any(Object[].class));
    doNothing().when(logger).debug(anyString());

    //mock the behaviour
    OperationCallBuilderAnnotation operationCallBuilderAnnotation = mock(OperationCallBuilderAnnotation.class);
    when(operationCallBuilderAnnotation.getOperationCallBuilder()).thenReturn(operationCallBuilder);
    when(messageProcessorNode.getOrCreateAnnotation(eq(OperationCallBuilderAnnotation.class), any()))
        .thenReturn(operationCallBuilderAnnotation);
    // Each fluent builder call returns the builder itself, so chained calls such as
    // name(...).input(...).returnType(...) don't hit the null an unstubbed mock would return.
    when(operationCallBuilder.name(anyString())).thenReturn(operationCallBuilder);
    when(operationCallBuilder.input(anyString(), any())).thenReturn(operationCallBuilder);
    when(operationCallBuilder.returnType(any())).thenReturn(operationCallBuilder);

    // Mock behaviors
    when(messageProcessorNode.getComponentModel()).thenReturn(componentAst);
    when(visitorContext.getDataSenseProviderResolver()).thenReturn(dataSenseProviderResolver);
    // A flow annotation is present in the context for both tests.
    when(visitorContext.getAnnotation(MuleFlowAnnotation.class)).thenReturn(Optional.of(muleFlowAnnotation));
    when(operationModel.getName()).thenReturn("testOperation");
    // An empty list gives the operation no parameters to process.
    when(operationModel.getAllParameterModels()).thenReturn(Collections.emptyList());
  }

  @Test
  public void testAnnotateWithOperationModel() {
    // Given
    when(dataSenseProviderResolver.resolveOperationModel(eq(componentAst))).thenReturn(Optional.of(operationModel));
    // Built without arguments; everything it uses arrives through visitorContext and the node at
    // annotate time.
    StaticOperationAnnotator annotator = new StaticOperationAnnotator();

    // When
    annotator.annotate(messageProcessorNode, visitorContext);

    // Then
    verify(messageProcessorNode).annotate(any(OperationModelAnnotation.class));
  }

  @Test
  public void testAnnotateWithNoOperationModel() {
    // Given
    when(dataSenseProviderResolver.resolveOperationModel(eq(componentAst))).thenReturn(Optional.empty());
    StaticOperationAnnotator annotator = new StaticOperationAnnotator();

    // When
    annotator.annotate(messageProcessorNode, visitorContext);

    // Then
    verify(messageProcessorNode, never()).annotate(any(OperationModelAnnotation.class));
  }
}
