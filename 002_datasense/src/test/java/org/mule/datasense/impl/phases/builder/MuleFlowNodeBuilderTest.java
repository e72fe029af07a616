/*
 * Unit tests for MuleFlowNodeBuilder, built around a mocked identifier, component model and
 * message processor builder. Each test configures the builder with config and messageProcessor.
 * Build is then expected to produce a MuleFlowNode carrying the same identifier and component
 * model. When a processor was added, build must also set the flow node as the built processor's
 * parent.
 */
package org.mule.datasense.impl.phases.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;

public class MuleFlowNodeBuilderTest {

  @Mock
  private ComponentIdentifier mockComponentIdentifier;

  @Mock
  private ComponentAst mockComponentModel;

  @Mock
  private MessageProcessorNodeBuilder mockMessageProcessorNodeBuilder;

  @Mock
  private MessageProcessorNode mockMessageProcessorNode;

  private MuleFlowNodeBuilder muleFlowNodeBuilder;

  @Before
  public void setUp() {
    // Creates the @Mock fields before the builder is constructed, so the identifier handed to it
    // is a mock rather than null.
    MockitoAnnotations.initMocks(this);
    muleFlowNodeBuilder = new MuleFlowNodeBuilder(mockComponentIdentifier);
  }

  @Test
  public void testConstructor() {
    assertNotNull(muleFlowNodeBuilder);
  }

  @Test
  public void testConfig() {
    MuleFlowNodeBuilder result = muleFlowNodeBuilder.config(mockComponentModel);
    // config returns the same builder instance, which lets calls be chained.
    assertEquals(muleFlowNodeBuilder, result);
  }

  @Test
  public void testMessageProcessorWithConsumer() {
    // The consumer does nothing to the processor builder it receives; only a non-null return is
    // checked.
    MuleFlowNodeBuilder result = muleFlowNodeBuilder.messageProcessor(mockComponentIdentifier, builder -> {});
    assertNotNull(result);
  }

  @Test
  public void testMessageProcessorWithBuilder() {
    MuleFlowNodeBuilder result = muleFlowNodeBuilder.messageProcessor(mockMessageProcessorNodeBuilder);
    assertNotNull(result);
    // Adding a processor builder must call its root method exactly once.
    verify(mockMessageProcessorNodeBuilder).root();
  }

  @Test
  public void testBuildWithMessageProcessor() {
    // The processor builder's build is stubbed so that the flow's build receives a node whose
    // setParentAstNode call can be verified.
    when(mockMessageProcessorNodeBuilder.build()).thenReturn(mockMessageProcessorNode);
    muleFlowNodeBuilder.config(mockComponentModel);
    muleFlowNodeBuilder.messageProcessor(mockMessageProcessorNodeBuilder);

    MuleFlowNode result = muleFlowNodeBuilder.build();

    assertNotNull(result);
    assertEquals(mockComponentIdentifier, result.getIdentifier());
    assertEquals(mockComponentModel, result.getComponentModel());
    // The child processor node must receive the built flow as its parent.
    verify(mockMessageProcessorNode).setParentAstNode(result);
  }

  @Test
  public void testBuildWithoutMessageProcessor() {
    // No processor is added, so build must succeed with config alone.
    muleFlowNodeBuilder.config(mockComponentModel);

    MuleFlowNode result = muleFlowNodeBuilder.build();

    assertNotNull(result);
    assertEquals(mockComponentIdentifier, result.getIdentifier());
    assertEquals(mockComponentModel, result.getComponentModel());
  }
}
