/*
 * Exercises OperationCallAnnotator's branches on a message processor node. Root nodes are skipped,
 * and a node that already carries a type resolver annotation takes a short path. A node with an
 * operation call builder annotation gets a built operation call, and a node without one has its
 * component model type checked. Mocks come from @Mock fields, and each test stubs only the node
 * methods its branch reads. Under Mockito's default answer, unstubbed Optional-returning methods
 * give Optional.empty() and unstubbed booleans give false. Assertions check which node methods
 * were called or which annotation types were attached.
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
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.impl.model.annotations.OperationCallAnnotation;
import org.mule.datasense.impl.model.annotations.OperationCallBuilderAnnotation;
import org.mule.datasense.impl.model.annotations.TypeResolverAnnotation;
import org.mule.datasense.impl.model.annotations.VoidOperationAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.operation.OperationCall;
import org.mule.datasense.impl.model.operation.OperationCallBuilder;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.metadata.api.model.VoidType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.runtime.ast.api.ComponentAst;

public class OperationCallAnnotatorTest {

  private OperationCallAnnotator annotator;

  @Mock
  private MessageProcessorNode messageProcessorNode;

  @Mock
  private AnnotatingMuleAstVisitorContext context;

  @Mock
  private OperationCallBuilderAnnotation operationCallBuilderAnnotation;

  @Mock
  private OperationCallBuilder operationCallBuilder;

  @Mock
  private OperationCall operationCall;


  @Before
  public void setUp() {
    // Populates the @Mock fields; without it they stay null and every test fails with a
    // NullPointerException.
    MockitoAnnotations.initMocks(this);
    annotator = new OperationCallAnnotator();
  }

  @Test
  public void testAnnotateRootMessageProcessorNode() {
    when(messageProcessorNode.isRootMessageProcessorNode()).thenReturn(true);
    annotator.annotate(messageProcessorNode, context);
    // Root nodes must return before the type resolver lookup, so the node never being asked for
    // that annotation shows the branch exited early.
    verify(messageProcessorNode, never()).getAnnotation(TypeResolverAnnotation.class);
  }

  @Test
  public void testAnnotateWithExistingTypeResolverAnnotation() {
    when(messageProcessorNode.isRootMessageProcessorNode()).thenReturn(false);
    // A present type resolver annotation marks the node as already resolved.
    when(messageProcessorNode.getAnnotation(TypeResolverAnnotation.class)).thenReturn(
                                                                                      Optional
                                                                                          .of(mock(TypeResolverAnnotation.class)));
    annotator.annotate(messageProcessorNode, context);
    // The only assertion for this path: the component identifier is read when a resolver
    // annotation is already present.
    verify(messageProcessorNode).getComponentIdentifier();
  }

  @Test
  public void testAnnotateOperationCall() {
    when(messageProcessorNode.isRootMessageProcessorNode()).thenReturn(false);
    when(messageProcessorNode.getAnnotation(TypeResolverAnnotation.class)).thenReturn(Optional.empty());
    when(messageProcessorNode.getAnnotation(OperationCallBuilderAnnotation.class)).thenReturn(
                                                                                              Optional
                                                                                                  .of(operationCallBuilderAnnotation));
    when(operationCallBuilderAnnotation.getOperationCallBuilder()).thenReturn(operationCallBuilder);
    // Chains the node to its builder annotation, the builder, and the built call, so whatever the
    // annotator builds is the operationCall mock.
    when(operationCallBuilder.build()).thenReturn(operationCall);

    annotator.annotate(messageProcessorNode, context);

    // Both annotations are expected from one pass: the operation call itself and a type resolver
    // annotation, which the stub above made absent beforehand.
    verify(messageProcessorNode).annotate(any(OperationCallAnnotation.class));
    verify(messageProcessorNode).annotate(any(TypeResolverAnnotation.class));
  }

  @Test
  public void testAnnotateVoidOperation() {
    when(messageProcessorNode.isRootMessageProcessorNode()).thenReturn(false);
    when(messageProcessorNode.getAnnotation(TypeResolverAnnotation.class)).thenReturn(Optional.empty());
    when(messageProcessorNode.getAnnotation(OperationCallBuilderAnnotation.class)).thenReturn(
                                                                                              Optional
                                                                                                  .of(operationCallBuilderAnnotation));
    when(operationCallBuilderAnnotation.getOperationCallBuilder()).thenReturn(operationCallBuilder);
    when(operationCallBuilder.build()).thenReturn(operationCall);

    MessageMetadataType messageMetadataType = mock(MessageMetadataType.class);
    // The return type is a message type whose payload and attributes are both VoidType.
    when(operationCall.getReturnType()).thenReturn(messageMetadataType);
    when(messageMetadataType.getPayloadType()).thenReturn(Optional.of(mock(VoidType.class)));
    when(messageMetadataType.getAttributesType()).thenReturn(Optional.of(mock(VoidType.class)));

    annotator.annotate(messageProcessorNode, context);

    // With both payload and attributes void, the node must be marked as a void operation.
    verify(messageProcessorNode).annotate(any(VoidOperationAnnotation.class));
  }

  @Test
  public void testAnnotateAllowListedOperation() {
    // isRootMessageProcessorNode and the TypeResolverAnnotation lookup are unstubbed, so they
    // answer false and Optional.empty(), which puts this test on the same path as
    // testAnnotateOperationCall.
    when(messageProcessorNode.getAnnotation(OperationCallBuilderAnnotation.class)).thenReturn(
                                                                                              Optional
                                                                                                  .of(operationCallBuilderAnnotation));
    when(operationCallBuilderAnnotation.getOperationCallBuilder()).thenReturn(operationCallBuilder);
    when(operationCallBuilder.build()).thenReturn(operationCall);

    annotator.annotate(messageProcessorNode, context);

    verify(messageProcessorNode).annotate(any(OperationCallAnnotation.class));
  }

  @Test
  public void testAnnotateMessageProcessorNode() {
    when(messageProcessorNode.isRootMessageProcessorNode()).thenReturn(false);
    when(messageProcessorNode.getAnnotation(TypeResolverAnnotation.class)).thenReturn(Optional.empty());
    when(messageProcessorNode.getComponentModel()).thenReturn(mock(ComponentAst.class));
    // No OperationCallBuilderAnnotation stub here, so that lookup yields Optional.empty(), and the
    // test expects the component model type to be read on this path.
    when(messageProcessorNode.getComponentModelType())
        .thenReturn(Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE));
    annotator.annotate(messageProcessorNode, context);
    verify(messageProcessorNode).getComponentModelType();
  }

  @Test
  public void testAnnotateMessageSourceNode() {
    when(messageProcessorNode.isRootMessageProcessorNode()).thenReturn(false);
    when(messageProcessorNode.getAnnotation(TypeResolverAnnotation.class)).thenReturn(Optional.empty());
    // Same setup as the previous test but with a source node type; the assertion again only checks
    // that the type was read.
    when(messageProcessorNode.getComponentModelType())
        .thenReturn(Optional.of(ComponentModelType.MESSAGE_SOURCE_NODE));
    when(messageProcessorNode.getComponentModel()).thenReturn(mock(ComponentAst.class));

    annotator.annotate(messageProcessorNode, context);

    verify(messageProcessorNode).getComponentModelType();
  }

}
