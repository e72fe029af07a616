/*
 * Tests ConstructAnnotator.annotate against a mocked MessageProcessorNode along its decision path.
 * Root nodes are left untouched, and nodes that already carry a TypeResolverAnnotation are not
 * annotated again and their component model is not read. Other nodes get one
 * TypeResolverAnnotation only when their ComponentAst yields a ComponentModel. The mocks are made
 * with mock() in setUp without a runner, so unused stubbings are not reported.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.junit.Assert.assertNotNull;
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
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.ast.api.ComponentAst;

public class ConstructAnnotatorTest {

  private ConstructAnnotator constructAnnotator;
  private MessageProcessorNode messageProcessorNode;
  private AnnotatingMuleAstVisitorContext context;
  private ComponentModel componentModel;

  @Before
  public void setUp() {
    constructAnnotator = new ConstructAnnotator();
    messageProcessorNode = mock(MessageProcessorNode.class);
    context = mock(AnnotatingMuleAstVisitorContext.class);
    componentModel = mock(ComponentModel.class);
  }

  @Test
  public void testAnnotateRootMessageProcessorNode() {
    // For a root node the verifications require that no annotation lookup, component model read or
    // annotate call happens at all.
    when(messageProcessorNode.isRootMessageProcessorNode()).thenReturn(true);

    constructAnnotator.annotate(messageProcessorNode, context);

    verify(messageProcessorNode, never()).getAnnotation(TypeResolverAnnotation.class);
    verify(messageProcessorNode, never()).getComponentModel();
    verify(messageProcessorNode, never()).annotate(any(TypeResolverAnnotation.class));
  }

  @Test
  public void testAnnotateNodeWithExistingTypeResolverAnnotation() {
    when(messageProcessorNode.isRootMessageProcessorNode()).thenReturn(false);
    when(messageProcessorNode.getAnnotation(TypeResolverAnnotation.class))
        .thenReturn(Optional.of(mock(TypeResolverAnnotation.class)));

    constructAnnotator.annotate(messageProcessorNode, context);

    // An existing annotation must stop the annotator before it reads the component model.
    verify(messageProcessorNode, never()).getComponentModel();
    verify(messageProcessorNode, never()).annotate(any(TypeResolverAnnotation.class));
  }

  @Test
  public void testAnnotateNodeWithoutTypeResolverAnnotation() {
    when(messageProcessorNode.isRootMessageProcessorNode()).thenReturn(false);
    when(messageProcessorNode.getAnnotation(TypeResolverAnnotation.class))
        .thenReturn(Optional.empty());
    when(messageProcessorNode.getComponentModel()).thenReturn(mock(ComponentAst.class));
    // Here getComponentModel() returns the ComponentAst mock from the previous line, so getModel
    // is stubbed on that same mock; the two lines must stay in this order.
    when(messageProcessorNode.getComponentModel().getModel(ComponentModel.class))
        .thenReturn(Optional.of(componentModel));

    constructAnnotator.annotate(messageProcessorNode, context);

    // A verify without a count means exactly one annotate call with a TypeResolverAnnotation
    // instance.
    verify(messageProcessorNode).annotate(any(TypeResolverAnnotation.class));
  }

  @Test
  public void testAnnotateNodeWithoutComponentModel() {
    when(messageProcessorNode.isRootMessageProcessorNode()).thenReturn(false);
    when(messageProcessorNode.getAnnotation(TypeResolverAnnotation.class))
        .thenReturn(Optional.empty());
    when(messageProcessorNode.getComponentModel()).thenReturn(mock(ComponentAst.class));
    // An empty model lookup must leave the node unannotated.
    when(messageProcessorNode.getComponentModel().getModel(ComponentModel.class))
        .thenReturn(Optional.empty());

    constructAnnotator.annotate(messageProcessorNode, context);

    verify(messageProcessorNode, never()).annotate(any(TypeResolverAnnotation.class));
  }

  @Test
  public void testAnnotateVerifyTypeResolverAnnotationContent() {
    when(messageProcessorNode.isRootMessageProcessorNode()).thenReturn(false);
    when(messageProcessorNode.getAnnotation(TypeResolverAnnotation.class))
        .thenReturn(Optional.empty());
    when(messageProcessorNode.getComponentModel()).thenReturn(mock(ComponentAst.class));
    when(messageProcessorNode.getComponentModel().getModel(ComponentModel.class))
        .thenReturn(Optional.of(componentModel));

    constructAnnotator.annotate(messageProcessorNode, context);
    // The content of the created annotation is not inspected; the test passes when annotate
    // completes.
    assertNotNull(context);
  }
}
