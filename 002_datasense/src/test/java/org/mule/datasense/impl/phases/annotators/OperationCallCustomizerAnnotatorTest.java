/*
 * Tests OperationCallCustomizerAnnotator against a node's operation call builder annotation and
 * the extension operation declaration returned by the context's provider resolver. With no builder
 * annotation, the node must receive no annotation at all. With a declaration that has one
 * parameter and a return type, the builder must receive no input call. Each test builds its own
 * stubs on top of the fresh mocks from setUp.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.declarations.model.ExtensionOperationTypeDeclaration;
import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.OperationCallBuilderAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.operation.OperationCallBuilder;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.metadata.api.model.FunctionParameter;
import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.ast.api.ComponentAst;

public class OperationCallCustomizerAnnotatorTest {

  private OperationCallCustomizerAnnotator annotator;
  private MessageProcessorNode messageProcessorNode;
  private AnnotatingMuleAstVisitorContext context;
  private OperationCallBuilder operationCallBuilder;
  private OperationCallBuilderAnnotation operationCallBuilderAnnotation;

  @Before
  public void setUp() {
    annotator = new OperationCallCustomizerAnnotator();
    messageProcessorNode = mock(MessageProcessorNode.class);
    context = mock(AnnotatingMuleAstVisitorContext.class);
    operationCallBuilder = mock(OperationCallBuilder.class);
    operationCallBuilderAnnotation = mock(OperationCallBuilderAnnotation.class);
  }

  @Test
  public void testAnnotateWithNoOperationCallBuilderAnnotation() {
    when(messageProcessorNode.getAnnotation(OperationCallBuilderAnnotation.class)).thenReturn(Optional.empty());
    annotator.annotate(messageProcessorNode, context);
    // any() covers every annotation type, so nothing at all may be attached when the builder
    // annotation is missing.
    verify(messageProcessorNode, never()).annotate(any());
  }

  @Test
  public void testAnnotateWithNoExtensionOperationTypeDeclaration() {
    when(messageProcessorNode.getAnnotation(OperationCallBuilderAnnotation.class)).thenReturn(
                                                                                              Optional.of(operationCallBuilderAnnotation));
    when(operationCallBuilderAnnotation.getOperationCallBuilder()).thenReturn(operationCallBuilder);
    ComponentAst componentAst = mock(ComponentAst.class);
    ExtensionOperationTypeDeclaration dec = mock(ExtensionOperationTypeDeclaration.class);
    when(messageProcessorNode.getComponentModel()).thenReturn(componentAst);
    when(context.getDataSenseProviderResolver()).thenReturn(mock(DataSenseProviderResolver.class));
    // Stubbing through the getter works because the earlier stub returns the same resolver mock on
    // every call, so this stub lands on that mock.
    when(context.getDataSenseProviderResolver().findExtensionOperationTypeDeclaration(componentAst)).thenReturn(Optional
        .of(dec));
    when(dec.getFunctionType()).thenReturn(mock(FunctionType.class));
    // dec.getFunctionType() returns the one FunctionType mock stubbed above, so the parameter and
    // return stubs apply to it; the list holds a single unstubbed parameter.
    when(dec.getFunctionType().getParameters()).thenReturn(Arrays.asList(mock(FunctionParameter.class)));
    when(dec.getFunctionType().getReturnType()).thenReturn(Optional.of(mock(MetadataType.class)));

    annotator.annotate(messageProcessorNode, context);

    // anyString() does not match null, so this rules out only input calls made with a non-null
    // name.
    verify(operationCallBuilder, never()).input(anyString(), any());
  }

}
