/*
 * Checks that MUnitDeclarationAnnotator records a flow node into the application's MUnit
 * declarations according to the node's identifier. setUp wires the mocks in a chain: the context
 * yields an application annotation, that annotation yields the application node, and that node's
 * getOrCreateAnnotation returns one shared declarations mock. Each test swaps the flow node
 * identifier, calls annotate once and verifies which setter on the declarations mock received the
 * node.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.mockito.Mockito.any;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.impl.model.annotations.MuleApplicationAnnotation;
import org.mule.datasense.impl.model.annotations.munit.MUnitDeclarationsAnnotation;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.runtime.api.component.ComponentIdentifier;

public class MUnitDeclarationAnnotatorTest {

  /**
   * Rebuilt before every test, so no stubbing or recorded call carries over between cases.
   */
  private MUnitDeclarationAnnotator annotator;
  private AnnotatingMuleAstVisitorContext mockContext;
  private MuleApplicationNode mockAppNode;
  private MuleFlowNode mockFlowNode;
  private ComponentIdentifier mockIdentifier;
  private MUnitDeclarationsAnnotation mockMUnitDeclarations;

  @Before
  public void setUp() {
    annotator = new MUnitDeclarationAnnotator();
    mockContext = mock(AnnotatingMuleAstVisitorContext.class);
    mockAppNode = mock(MuleApplicationNode.class);
    mockFlowNode = mock(MuleFlowNode.class);
    mockIdentifier = mock(ComponentIdentifier.class);
    mockMUnitDeclarations = mock(MUnitDeclarationsAnnotation.class);

    MuleApplicationAnnotation mockAppAnnotation = mock(MuleApplicationAnnotation.class);
    when(mockAppAnnotation.getMuleApplicationNode()).thenReturn(mockAppNode);
    when(mockContext.getAnnotation(MuleApplicationAnnotation.class)).thenReturn(Optional.of(mockAppAnnotation));

    // any() for the second argument lets the stub match whatever factory the annotator passes, so
    // the shared declarations mock is returned whether or not the annotation already existed.
    when(mockAppNode.getOrCreateAnnotation(eq(MUnitDeclarationsAnnotation.class), any())).thenReturn(mockMUnitDeclarations);

    // Default identifier is a plain mock; Mockito mocks compare by identity, so it equals none of
    // the four MUnit identifiers and drives the unknown case.
    when(mockFlowNode.getIdentifier()).thenReturn(mockIdentifier);
  }

  @Test
  public void testAnnotateBeforeTest() {
    // Overrides the setUp stub, since the later stubbing wins for subsequent calls.
    when(mockFlowNode.getIdentifier()).thenReturn(DefaultDataSense.COMPONENT_IDENTIFIER_MUNIT_BEFORE_TEST);
    annotator.annotate(mockFlowNode, mockContext);
    verify(mockMUnitDeclarations).setBeforeTestMuleFlowNode(mockFlowNode);
  }

  @Test
  public void testAnnotateAfterTest() {
    when(mockFlowNode.getIdentifier()).thenReturn(DefaultDataSense.COMPONENT_IDENTIFIER_MUNIT_AFTER_TEST);
    annotator.annotate(mockFlowNode, mockContext);
    verify(mockMUnitDeclarations).setAfterTestMuleFlowNode(mockFlowNode);
  }

  @Test
  public void testAnnotateBeforeSuite() {
    when(mockFlowNode.getIdentifier()).thenReturn(DefaultDataSense.COMPONENT_IDENTIFIER_MUNIT_BEFORE_SUITE);
    annotator.annotate(mockFlowNode, mockContext);
    verify(mockMUnitDeclarations).setBeforeSuiteMuleFlowNode(mockFlowNode);
  }

  @Test
  public void testAnnotateAfterSuite() {
    when(mockFlowNode.getIdentifier()).thenReturn(DefaultDataSense.COMPONENT_IDENTIFIER_MUNIT_AFTER_SUITE);
    annotator.annotate(mockFlowNode, mockContext);
    verify(mockMUnitDeclarations).setAfterSuiteMuleFlowNode(mockFlowNode);
  }

  @Test
  public void testAnnotateUnknownIdentifier() {
    // Identifier is left as the setUp mock, which matches no MUnit constant, so no setter and no
    // other call may reach the declarations mock.
    annotator.annotate(mockFlowNode, mockContext);
    verifyNoInteractions(mockMUnitDeclarations);
  }
}
