/*
 * Exercises MessageProcessorNodeBuilder in three areas: construction from a ComponentIdentifier or
 * a "namespace:name" string, four ways of adding child builders, and setters whose effects appear
 * on the MessageProcessorNode returned by build(). Child additions are checked through
 * getMessageProcessorNodeBuilderList, and settings through the built node's getters. Every test
 * starts from a fresh builder for "test:component", so the child list is empty at the start.
 */
package org.mule.datasense.impl.phases.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.metadata.api.model.FunctionType;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;

public class MessageProcessorNodeBuilderTest {

  /**
   * Recreated in setUp, so no test sees children or flags left by another.
   */
  private MessageProcessorNodeBuilder builder;
  private ComponentIdentifier componentIdentifier;

  @Before
  public void setUp() {
    componentIdentifier = ComponentIdentifier.builder()
        .namespace("test")
        .name("component")
        .build();
    builder = new MessageProcessorNodeBuilder(componentIdentifier);
  }

  @Test
  public void testConstructorWithComponentIdentifier() {
    assertEquals(componentIdentifier, builder.getComponentIdentifier());
    assertTrue(builder.getMessageProcessorNodeBuilderList().isEmpty());
  }

  @Test
  public void testConstructorWithString() {
    // The string "test:component" is expected to yield an identifier equal to one built from
    // namespace "test" and name "component": the part before the colon is the namespace.
    MessageProcessorNodeBuilder stringBuilder = new MessageProcessorNodeBuilder("test:component");
    assertEquals(componentIdentifier, stringBuilder.getComponentIdentifier());
  }

  @Test
  public void testMessageProcessorWithBuilder() {
    MessageProcessorNodeBuilder childBuilder = new MessageProcessorNodeBuilder("child:component");

    // Passing a ready builder is expected to append it as is, so the list holds exactly that
    // builder at index 0.
    builder.messageProcessor(childBuilder);

    assertEquals(1, builder.getMessageProcessorNodeBuilderList().size());
    assertEquals(childBuilder, builder.getMessageProcessorNodeBuilderList().get(0));
  }

  @Test
  public void testMessageProcessorWithStringAndConsumer() {
    // In this form the child is created from the string and handed to the lambda for
    // configuration, here marked synthetic; exactly one list entry is expected.
    builder.messageProcessor("child:component", b -> b.synthetic());

    assertEquals(1, builder.getMessageProcessorNodeBuilderList().size());
    MessageProcessorNodeBuilder childBuilder = builder.getMessageProcessorNodeBuilderList().get(0);
    assertNotNull(builder);
  }

  @Test
  public void testMessageProcessorWithComponentIdentifierAndConsumer() {
    ComponentIdentifier childIdentifier = ComponentIdentifier.builder()
        .namespace("child")
        .name("component")
        .build();

    // The child created from an identifier must keep that identifier, as checked on the first list
    // entry.
    builder.messageProcessor(childIdentifier, b -> b.synthetic());

    assertEquals(1, builder.getMessageProcessorNodeBuilderList().size());
    MessageProcessorNodeBuilder childBuilder = builder.getMessageProcessorNodeBuilderList().get(0);
    assertEquals(childIdentifier, childBuilder.getComponentIdentifier());
  }

  @Test
  public void testMessageProcessorWithString() {
    // The string-only form adds one child with no further configuration.
    builder.messageProcessor("child:component");

    assertEquals(1, builder.getMessageProcessorNodeBuilderList().size());
    MessageProcessorNodeBuilder childBuilder = builder.getMessageProcessorNodeBuilderList().get(0);
    assertNotNull(builder);
  }

  @Test
  public void testDeclaredFunctionType() {
    FunctionType mockFunctionType = mock(FunctionType.class);

    // The builder must accept a function type and still complete build() with it set.
    builder.declaredFunctionType(mockFunctionType);
    builder.build();

    assertNotNull(builder);
  }

  @Test
  public void testConfig() {
    ComponentAst mockComponentAst = mock(ComponentAst.class);

    // The ComponentAst passed to config is expected back as the built node's component model.
    builder.config(mockComponentAst);
    MessageProcessorNode node = builder.build();

    assertEquals(mockComponentAst, node.getComponentModel());
  }

  @Test
  public void testComponentModelType() {
    ComponentModelType mockComponentModelType = ComponentModelType.MESSAGE_PROCESSOR_NODE;

    // The node exposes the type as an Optional; get() relies on it being present once
    // componentModelType has been called.
    builder.componentModelType(mockComponentModelType);
    MessageProcessorNode node = builder.build();

    assertEquals(mockComponentModelType, node.getComponentModelType().get());
  }

  @Test
  public void testRoot() {
    // Calling root before build is what makes isRootMessageProcessorNode report true.
    builder.root();
    MessageProcessorNode node = builder.build();

    assertTrue(node.isRootMessageProcessorNode());
  }

  @Test
  public void testSynthetic() {
    builder.synthetic();
    MessageProcessorNode node = builder.build();

    assertTrue(node.isSynthetic());
  }

  @Test
  public void testBuild() {
    // Two children are added, yet the node keeps the parent identifier. With no call to config,
    // its component model stays null.
    builder.messageProcessor("child1:component");
    builder.messageProcessor("child2:component");

    MessageProcessorNode node = builder.build();

    assertEquals(componentIdentifier, node.getComponentIdentifier());
    assertNull(node.getComponentModel());
  }
}
