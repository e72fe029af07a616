/*
 * Covers InfoAnnotator.annotate for a message processor node under four context states. The
 * annotator reads MuleApplicationAnnotation and MuleFlowAnnotation from the visitor context. When
 * both are present it adds a ComponentLocationAnnotation to the node, and unless the node is
 * synthetic it registers the node under its component location in both the flow and the
 * application node. If either context annotation is absent, the tests expect no annotation and no
 * registration at all.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.mockito.Mockito.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.impl.model.annotations.ComponentLocationAnnotation;
import org.mule.datasense.impl.model.annotations.MuleApplicationAnnotation;
import org.mule.datasense.impl.model.annotations.MuleFlowAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.ast.api.ComponentAst;

public class InfoAnnotatorTest {

  private InfoAnnotator infoAnnotator;

  @Mock
  private AnnotatingMuleAstVisitorContext mockContext;

  @Mock
  private MessageProcessorNode mockMessageProcessorNode;

  @Mock
  private MuleApplicationAnnotation mockMuleApplicationAnnotation;

  @Mock
  private MuleFlowAnnotation mockMuleFlowAnnotation;

  @Mock
  private MuleApplicationNode mockMuleApplicationNode;

  @Mock
  private MuleFlowNode mockMuleFlowNode;

  @Mock
  private ComponentAst mockComponentModel;

  @Mock
  private ComponentLocation mockComponentLocation;

  @Before
  public void setUp() {
    MockitoAnnotations.initMocks(this);
    infoAnnotator = new InfoAnnotator();
    // Every test gets a location string, so any code reading the location text receives a value
    // instead of null.
    when(mockComponentLocation.getLocation()).thenReturn("${" + "location" + "}");
  }

  @Test
  public void testAnnotateWithAllAnnotationsPresent() {

    when(mockContext.getAnnotation(MuleApplicationAnnotation.class)).thenReturn(Optional.of(mockMuleApplicationAnnotation));
    when(mockContext.getAnnotation(MuleFlowAnnotation.class)).thenReturn(Optional.of(mockMuleFlowAnnotation));
    when(mockMuleApplicationAnnotation.getMuleApplicationNode()).thenReturn(mockMuleApplicationNode);
    when(mockMuleFlowAnnotation.getMuleFlowNode()).thenReturn(mockMuleFlowNode);
    when(mockMessageProcessorNode.getComponentModel()).thenReturn(mockComponentModel);
    when(mockComponentModel.getLocation()).thenReturn(mockComponentLocation);
    // Non-synthetic is the case that triggers registration; the synthetic test below differs only
    // in this stub.
    when(mockMessageProcessorNode.isSynthetic()).thenReturn(false);

    infoAnnotator.annotate(mockMessageProcessorNode, mockContext);

    verify(mockMessageProcessorNode).annotate(any(ComponentLocationAnnotation.class));
    // Both registrations key the node by the same ComponentLocation mock that its component model
    // returned, so the node must be registered under its own model's location.
    verify(mockMuleFlowNode).register(mockComponentLocation, mockMessageProcessorNode);
    verify(mockMuleApplicationNode).register(mockComponentLocation, mockMessageProcessorNode);
  }

  @Test
  public void testAnnotateWithMissingMuleApplicationAnnotation() {

    // The flow annotation is not stubbed here; the expectation is that a missing application
    // annotation alone stops all work.
    when(mockContext.getAnnotation(MuleApplicationAnnotation.class)).thenReturn(Optional.empty());

    infoAnnotator.annotate(mockMessageProcessorNode, mockContext);

    verify(mockMessageProcessorNode, never()).annotate(any(ComponentLocationAnnotation.class));
    verify(mockMuleFlowNode, never()).register(any(), any());
    verify(mockMuleApplicationNode, never()).register(any(), any());
  }

  @Test
  public void testAnnotateWithMissingMuleFlowAnnotation() {

    when(mockContext.getAnnotation(MuleApplicationAnnotation.class)).thenReturn(Optional.of(mockMuleApplicationAnnotation));
    // Application present but flow absent: the tests expect the same no-op outcome as a missing
    // application annotation.
    when(mockContext.getAnnotation(MuleFlowAnnotation.class)).thenReturn(Optional.empty());

    infoAnnotator.annotate(mockMessageProcessorNode, mockContext);

    verify(mockMessageProcessorNode, never()).annotate(any(ComponentLocationAnnotation.class));
    verify(mockMuleFlowNode, never()).register(any(), any());
    verify(mockMuleApplicationNode, never()).register(any(), any());
  }

  @Test
  public void testAnnotateWithSyntheticMessageProcessor() {

    when(mockContext.getAnnotation(MuleApplicationAnnotation.class)).thenReturn(Optional.of(mockMuleApplicationAnnotation));
    when(mockContext.getAnnotation(MuleFlowAnnotation.class)).thenReturn(Optional.of(mockMuleFlowAnnotation));
    when(mockMuleApplicationAnnotation.getMuleApplicationNode()).thenReturn(mockMuleApplicationNode);
    when(mockMuleFlowAnnotation.getMuleFlowNode()).thenReturn(mockMuleFlowNode);
    when(mockMessageProcessorNode.getComponentModel()).thenReturn(mockComponentModel);
    when(mockComponentModel.getLocation()).thenReturn(mockComponentLocation);
    when(mockMessageProcessorNode.isSynthetic()).thenReturn(true);

    infoAnnotator.annotate(mockMessageProcessorNode, mockContext);

    // Synthetic nodes still receive their location annotation but are never registered with the
    // flow or the application node.
    verify(mockMessageProcessorNode).annotate(any(ComponentLocationAnnotation.class));
    verify(mockMuleFlowNode, never()).register(any(), any());
    verify(mockMuleApplicationNode, never()).register(any(), any());
  }
}
