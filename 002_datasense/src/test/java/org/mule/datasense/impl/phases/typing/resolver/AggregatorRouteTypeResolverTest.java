/*
 * Tests for AggregatorRouteTypeResolver and its nested ScopeIn resolver, both constructed directly
 * with no collaborators. The outer resolver is checked for its component model type and its
 * propagation flag, and its parse provider is also run on mock inputs. The ScopeIn tests check
 * that resolve passes the input type through, that generateExpected returns the context's expected
 * type, and that ScopeIn propagates.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.AstNodeBuilder;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.builder.MessageProcessorNodeBuilder;
import org.mule.datasense.impl.phases.builder.MuleAstParseProvider;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitor;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitorContext;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;

public class AggregatorRouteTypeResolverTest {

  private AggregatorRouteTypeResolver resolver;

  @Before
  public void setUp() {
    // Created anew for each test, so no state is shared between tests.
    resolver = new AggregatorRouteTypeResolver();
  }

  @Test
  public void testGetComponentModelType() {
    Optional<ComponentModelType> result = resolver.getComponentModelType();
    assertTrue(result.isPresent());
    assertEquals(ComponentModelType.MESSAGE_PROCESSOR_NODE, result.get());
  }

  @Test
  public void testIsPropagates() {
    MessageProcessorNode mockNode = mock(MessageProcessorNode.class);
    // The answer is true even for a bare mock node whose methods all return defaults.
    assertTrue(resolver.isPropagates(mockNode));
  }

  @Test
  public void testGetParseProvider() {
    Optional<MuleAstParseProvider> result = resolver.getParseProvider();
    assertTrue(result.isPresent());
  }

  @Test
  public void testGenerateAst() {
    ComponentIdentifier mockIdentifier = mock(ComponentIdentifier.class);
    ComponentAst mockComponentModel = mock(ComponentAst.class);
    ComponentModelType mockModelType = ComponentModelType.MESSAGE_PROCESSOR_NODE;
    // The builder list is empty and the last parse argument is null, so the parse provider must
    // produce a builder without any child builders.
    List<MessageProcessorNodeBuilder> mockBuilders = new ArrayList<>();

    Optional<MuleAstParseProvider> parseProviderOptional = resolver.getParseProvider();
    assertTrue(parseProviderOptional.isPresent());

    MuleAstParseProvider parseProvider = parseProviderOptional.get();
    // Parsing needs no stubbing on the identifier or component model to return a present, non-null
    // builder.
    Optional<AstNodeBuilder> result = parseProvider.parse(mockIdentifier, mockComponentModel, mockModelType, mockBuilders, null);

    assertTrue(result.isPresent());
    assertNotNull(result.get());
  }

  @Test
  public void testScopeInResolve() {
    AggregatorRouteTypeResolver.ScopeIn scopeIn = new AggregatorRouteTypeResolver.ScopeIn();
    MessageProcessorNode mockNode = mock(MessageProcessorNode.class);
    EventType mockInputEventType = mock(EventType.class);
    TypingMuleAstVisitor mockVisitor = mock(TypingMuleAstVisitor.class);
    TypingMuleAstVisitorContext mockContext = mock(TypingMuleAstVisitorContext.class);

    // resolve must hand back the very input EventType, unchanged.
    EventType result = scopeIn.resolve(mockNode, mockInputEventType, mockVisitor, mockContext);

    assertEquals(mockInputEventType, result);
    // Exactly two annotate calls are required; any() accepts any annotation, so the test does not
    // fix which annotation types they are.
    verify(mockNode, times(2)).annotate(any());
  }

  @Test
  public void testScopeInGenerateExpected() {
    AggregatorRouteTypeResolver.ScopeIn scopeIn = new AggregatorRouteTypeResolver.ScopeIn();
    MessageProcessorNode mockNode = mock(MessageProcessorNode.class);
    ExpectedAstVisitor mockVisitor = mock(ExpectedAstVisitor.class);
    ExpectedAstVisitorContext mockContext = mock(ExpectedAstVisitorContext.class);
    EventType mockExpectedEventType = mock(EventType.class);

    // generateExpected is expected to take its result directly from the context's expected event
    // type.
    when(mockContext.getExpectedEventType()).thenReturn(mockExpectedEventType);

    EventType result = scopeIn.generateExpected(mockNode, mockVisitor, mockContext);

    assertEquals(mockExpectedEventType, result);
  }

  @Test
  public void testScopeInIsPropagates() {
    AggregatorRouteTypeResolver.ScopeIn scopeIn = new AggregatorRouteTypeResolver.ScopeIn();
    MessageProcessorNode mockNode = mock(MessageProcessorNode.class);
    // ScopeIn also propagates for an unstubbed node, just as the outer resolver does.
    assertTrue(scopeIn.isPropagates(mockNode));
  }
}
