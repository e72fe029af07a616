/*
 * Unit tests for MuleAstParser.parse and its getAstNodeBuilder method, driven by a mocked
 * ComponentAst and a mocked MuleAstParserContext. Each test stubs the component's identifier, id
 * and children, plus the context's logger, component model type, parse provider or resolution
 * scope strategy. It then checks whether parse yields a builder and, for the flow and error
 * handler identifiers, that the builder is a MuleFlowNodeBuilder. The last two tests reach
 * getAstNodeBuilder through reflection and check only that a non-null Optional comes back.
 */
package org.mule.datasense.impl.phases.builder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.impl.util.TreeLogSupport;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;

public class MuleAstParserTest {

  private MuleAstParser parser;
  private ComponentAst componentModel;
  private MuleAstParserContext muleAstParserContext;

  /**
   * Runs before each test and gives it an unstubbed parser context and component, so stubs from
   * one test never carry into the next.
   */
  @Before
  public void setUp() {
    parser = new MuleAstParser();
    componentModel = mock(ComponentAst.class);
    muleAstParserContext = mock(MuleAstParserContext.class);
  }

  @Test
  public void testParseFlowComponent() {
    ComponentIdentifier flowIdentifier = DefaultDataSense.COMPONENT_IDENTIFIER_FLOW;
    when(componentModel.getIdentifier()).thenReturn(flowIdentifier);
    when(componentModel.getComponentId()).thenReturn(Optional.of("flowId"));
    // Mockito returns this same Stream object on every call, and a Stream can be consumed only
    // once, so a second traversal of the children would fail.
    when(componentModel.directChildrenStream()).thenReturn(Stream.empty());

    ComponentModelType componentModelType = ComponentModelType.MESSAGE_PROCESSOR_NODE;
    // The logger is a mock, so calls on it do nothing.
    when(muleAstParserContext.astlogger()).thenReturn(mock(TreeLogSupport.class));
    when(muleAstParserContext.getComponentModelType(componentModel)).thenReturn(Optional.of(componentModelType));
    // This later stubbing replaces the empty stream above, so parse sees exactly one mocked child.
    when(componentModel.directChildrenStream()).thenReturn(Stream.of(mock(ComponentAst.class)));

    Optional<AstNodeBuilder> result = parser.parse(componentModel, muleAstParserContext);

    assertTrue(result.isPresent());
    assertTrue(result.get() instanceof MuleFlowNodeBuilder);
  }

  @Test
  public void testParseNonFlowComponent() {
    // A mock's equals is identity, so this identifier matches neither the flow nor the error
    // handler constant used in the other tests.
    ComponentIdentifier nonFlowIdentifier = mock(ComponentIdentifier.class);
    when(componentModel.getIdentifier()).thenReturn(nonFlowIdentifier);
    when(muleAstParserContext.astlogger()).thenReturn(mock(TreeLogSupport.class));
    // getComponentModelType is left unstubbed, and Mockito answers Optional-returning methods with
    // an empty Optional. The context therefore offers neither a provider nor a type, and parse is
    // expected to return empty.
    when(muleAstParserContext.getParseProvider(componentModel)).thenReturn(Optional.empty());
    when(componentModel.directChildrenStream()).thenReturn(Stream.empty());

    Optional<AstNodeBuilder> result = parser.parse(componentModel, muleAstParserContext);

    assertFalse(result.isPresent());
  }

  @Test
  public void testParseUnknownComponent() {
    ComponentIdentifier unknownIdentifier = mock(ComponentIdentifier.class);
    when(componentModel.getIdentifier()).thenReturn(unknownIdentifier);
    when(muleAstParserContext.astlogger()).thenReturn(mock(TreeLogSupport.class));
    // Only the model type is stubbed here. getParseProvider falls back to Mockito's empty
    // Optional, and the unstubbed children call yields an empty stream.
    when(muleAstParserContext.getComponentModelType(componentModel)).thenReturn(Optional.empty());

    Optional<AstNodeBuilder> result = parser.parse(componentModel, muleAstParserContext);

    assertFalse(result.isPresent());
  }

  @Test
  public void testParseWithCustomParseProvider() {
    ComponentIdentifier customIdentifier = mock(ComponentIdentifier.class);
    when(componentModel.getIdentifier()).thenReturn(customIdentifier);
    when(muleAstParserContext.astlogger()).thenReturn(mock(TreeLogSupport.class));

    MuleAstParseProvider customProvider = mock(MuleAstParseProvider.class);
    when(muleAstParserContext.getParseProvider(componentModel)).thenReturn(Optional.of(customProvider));

    AstNodeBuilder customBuilder = mock(AstNodeBuilder.class);
    // any() matches all five arguments of the provider's parse, so the stub answers whatever the
    // parser passes.
    when(customProvider.parse(any(), any(), any(), any(), any()))
      .thenReturn(Optional.of(customBuilder));

    Optional<AstNodeBuilder> result = parser.parse(componentModel, muleAstParserContext);

    // With this setup the expected result is empty, so the stubbed custom builder is not what
    // parse returns.
    assertFalse(result.isPresent());
  }

  @Test
  public void testParseErrorHandler() {
    ComponentIdentifier errorHandlerIdentifier = DefaultDataSense.COMPONENT_IDENTIFIER_ERROR_HANDLER;
    when(componentModel.getIdentifier()).thenReturn(errorHandlerIdentifier);
    when(componentModel.getComponentId()).thenReturn(Optional.of("errorHandlerId"));
    when(componentModel.directChildrenStream()).thenReturn(Stream.empty());

    // Neither a logger nor a model type is stubbed for this case. The verify below requires parse
    // to call getComponentModelType for this component exactly once.
    Optional<AstNodeBuilder> result = parser.parse(componentModel, muleAstParserContext);

    assertTrue(result.isPresent());
    assertTrue(result.get() instanceof MuleFlowNodeBuilder);
    verify(muleAstParserContext).getComponentModelType(componentModel);
  }

  @Test
  public void testParseWithDataSenseResolutionScopeStrategy() {
    ComponentIdentifier flowIdentifier = DefaultDataSense.COMPONENT_IDENTIFIER_FLOW;
    when(componentModel.getIdentifier()).thenReturn(flowIdentifier);
    when(componentModel.getComponentId()).thenReturn(Optional.of("flowId"));
    when(componentModel.directChildrenStream()).thenReturn(Stream.empty());

    DataSenseResolutionScopeStrategy strategy = mock(DataSenseResolutionScopeStrategy.class);
    when(muleAstParserContext.getDataSenseResolutionScopeStrategy()).thenReturn(Optional.of(strategy));
    // The strategy declines this component. Parse must still produce a flow builder and must call
    // match on it exactly once.
    when(strategy.match(componentModel)).thenReturn(false);

    Optional<AstNodeBuilder> result = parser.parse(componentModel, muleAstParserContext);

    assertTrue(result.isPresent());
    assertTrue(result.get() instanceof MuleFlowNodeBuilder);
    verify(strategy).match(componentModel);
  }

  @Test
  public void testGetAstNodeBuilder() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    // The method is looked up by name and exact parameter types, so changing its signature makes
    // the test fail with NoSuchMethodException. setAccessible lets the test call it regardless of
    // its access level.
    Method method = MuleAstParser.class.getDeclaredMethod("getAstNodeBuilder", ComponentAst.class, MuleAstParserContext.class, ComponentIdentifier.class);
    method.setAccessible(true);

    ComponentIdentifier componentIdentifier = mock(ComponentIdentifier.class);
    ComponentModelType componentModelType = ComponentModelType.MESSAGE_PROCESSOR_NODE;
    when(muleAstParserContext.astlogger()).thenReturn(mock(TreeLogSupport.class));
    when(muleAstParserContext.getComponentModelType(componentModel)).thenReturn(Optional.of(componentModelType));
    when(componentModel.directChildrenStream()).thenReturn(Stream.of(mock(ComponentAst.class)));

    // Any exception thrown inside getAstNodeBuilder arrives wrapped in InvocationTargetException.
    // The cast is unchecked because invoke returns Object.
    Optional<AstNodeBuilder> result = (Optional<AstNodeBuilder>) method.invoke(parser, componentModel, muleAstParserContext, componentIdentifier);

   // Only non-nullness is checked, so an empty Optional also passes.
   assertNotNull(result);
  }

  @Test
  public void testGetAstNodeBuilderParseProvider() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    Method method = MuleAstParser.class.getDeclaredMethod("getAstNodeBuilder", ComponentAst.class, MuleAstParserContext.class, ComponentIdentifier.class);
    method.setAccessible(true);

    ComponentIdentifier componentIdentifier = mock(ComponentIdentifier.class);
    ComponentModelType componentModelType = ComponentModelType.MESSAGE_PROCESSOR_NODE;
    when(muleAstParserContext.astlogger()).thenReturn(mock(TreeLogSupport.class));
    when(muleAstParserContext.getComponentModelType(componentModel)).thenReturn(Optional.of(componentModelType));
    when(componentModel.directChildrenStream()).thenReturn(Stream.of(mock(ComponentAst.class)));

    // Unlike the previous test, the context also returns a parse provider, whose unstubbed parse
    // answers with an empty Optional.
    when(muleAstParserContext.getParseProvider(componentModel)).thenReturn(Optional.of(mock(MuleAstParseProvider.class)));

    Optional<AstNodeBuilder> result = (Optional<AstNodeBuilder>) method.invoke(parser, componentModel, muleAstParserContext, componentIdentifier);

  assertNotNull(result);
  }


}
