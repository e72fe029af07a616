/*
 * Unit tests for FlowTypeResolver and its nested ScopeIn and ScopeOut resolvers, built on Mockito
 * mocks of the AST node, event type, visitor and visitor context. Some tests check the resolver's
 * registration data: the component model type, and a parse provider that turns a component into a
 * MessageProcessorNodeBuilder. Two tests check that the static lookups find a flow's scope-in or
 * scope-out child by its component identifier. The rest trace how each scope resolver picks its
 * output event type from the enclosing flow's annotations, or falls back to the input type, and
 * which type annotation it attaches to the node on each path.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.MuleFlowAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.builder.MessageProcessorNodeBuilder;
import org.mule.datasense.impl.phases.builder.MuleAstParseProvider;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;

public class FlowTypeResolverTest {

  private FlowTypeResolver flowTypeResolver;
  /**
   * Shared by the scope tests; the fields are rebuilt before every test so that stubbings and
   * recorded calls never leak from one test into another.
   */
  private FlowTypeResolver.ScopeIn scopeIn;
  private FlowTypeResolver.ScopeOut scopeOut;
  private MessageProcessorNode mockNode;
  private EventType mockEventType;
  private TypingMuleAstVisitor mockVisitor;
  private TypingMuleAstVisitorContext mockContext;

  /**
   * JUnit runs this before each test, so each verify on mockNode counts only the calls made in
   * that test.
   */
  @Before
  public void setUp() {
    flowTypeResolver = new FlowTypeResolver();
    scopeIn = new FlowTypeResolver.ScopeIn();
    scopeOut = new FlowTypeResolver.ScopeOut();
    mockNode = mock(MessageProcessorNode.class);
    mockEventType = mock(EventType.class);
    mockVisitor = mock(TypingMuleAstVisitor.class);
    mockContext = mock(TypingMuleAstVisitorContext.class);
  }

  @Test
  public void testGetComponentModelType() {
    Optional<ComponentModelType> result = flowTypeResolver.getComponentModelType();
    assertTrue(result.isPresent());
    assertEquals(ComponentModelType.MESSAGE_PROCESSOR_NODE, result.get());
  }

  @Test
  public void testGetParseProvider() {
    Optional<MuleAstParseProvider> result = flowTypeResolver.getParseProvider();
    assertTrue(result.isPresent());
  }

  @Test
  public void testGetScopeInMessageProcessorNode() {
    // This local mock shadows the field, so the lookup runs against a node stubbed only here.
    MessageProcessorNode mockNode = mock(MessageProcessorNode.class);
    MessageProcessorNode mockChildNode = mock(MessageProcessorNode.class);

    // Mockito hands back this same Stream instance on every call, and a Stream can be traversed
    // only once, so a second traversal would throw IllegalStateException.
    when(mockNode.getMessageProcessorNodes()).thenReturn(Stream.of(mockChildNode));
    // Giving the only child the flow scope-in identifier makes it the node the lookup has to
    // return.
    when(mockChildNode.getComponentIdentifier()).thenReturn(DefaultDataSense.COMPONENT_IDENTIFIER_FLOW_SCOPE_IN);

    Optional<MessageProcessorNode> result = FlowTypeResolver.getScopeInMessageProcessorNode(mockNode);
    assertTrue(result.isPresent());
    assertEquals(mockChildNode, result.get());
  }

  @Test
  public void testGetScopeOutMessageProcessorNode() {
    MessageProcessorNode mockNode = mock(MessageProcessorNode.class);
    MessageProcessorNode mockChildNode = mock(MessageProcessorNode.class);

    when(mockNode.getMessageProcessorNodes()).thenReturn(Stream.of(mockChildNode));
    when(mockChildNode.getComponentIdentifier()).thenReturn(DefaultDataSense.COMPONENT_IDENTIFIER_FLOW_SCOPE_OUT);

    Optional<MessageProcessorNode> result = FlowTypeResolver.getScopeOutMessageProcessorNode(mockNode);
    assertTrue(result.isPresent());
    assertEquals(mockChildNode, result.get());
  }

  @Test
  public void testGenerateAst() {
    ComponentIdentifier mockIdentifier = mock(ComponentIdentifier.class);
    ComponentAst mockComponentModel = mock(ComponentAst.class);
    // This is a real enum constant, not a mock, despite its name.
    ComponentModelType mockComponentModelType = ComponentModelType.MESSAGE_PROCESSOR_NODE;
    List<MessageProcessorNodeBuilder> mockBuilders = new ArrayList<>();

    Optional<MuleAstParseProvider> parseProvider = flowTypeResolver.getParseProvider();
    assertTrue(parseProvider.isPresent());

    MuleAstParseProvider provider = parseProvider.get();
    // The parse runs with an empty builder list and a null final argument, so the provider must
    // still produce a result from bare mocks alone.
    Optional<?> result = provider.parse(mockIdentifier, mockComponentModel, mockComponentModelType, mockBuilders, null);

    assertTrue(result.isPresent());
    assertTrue(result.get() instanceof MessageProcessorNodeBuilder);
  }

  @Test
  public void testScopeInResolve() {
    MuleFlowAnnotation mockFlowAnnotation = mock(MuleFlowAnnotation.class);
    MuleFlowNode muleFlowNode = mock(MuleFlowNode.class);
    UsesTypeAnnotation mockUsesTypeAnnotation = mock(UsesTypeAnnotation.class);
    EventType mockUsesEventType = mock(EventType.class);

    // These stubs form a chain from the context to the MuleFlowAnnotation, then the flow node,
    // then its UsesTypeAnnotation, and finally the event type that ScopeIn is expected to return.
    when(mockContext.getAnnotation(MuleFlowAnnotation.class)).thenReturn(Optional.of(mockFlowAnnotation));
    when(mockFlowAnnotation.getMuleFlowNode()).thenReturn(muleFlowNode);
    when(muleFlowNode.getAnnotation(UsesTypeAnnotation.class)).thenReturn(Optional.of(mockUsesTypeAnnotation));
    when(mockUsesTypeAnnotation.getUsesEventType()).thenReturn(mockUsesEventType);

    EventType result = scopeIn.resolve(mockNode, mockEventType, mockVisitor, mockContext);

    // ScopeIn returns the flow's uses event type in place of the incoming mockEventType.
    assertEquals(mockUsesEventType, result);
    verify(mockNode).annotate(any(DefinesTypeAnnotation.class));
  }

  @Test
  public void testScopeInResolveFallback() {
    // With no flow annotation in the context, there is no flow node to read a type from.
    when(mockContext.getAnnotation(MuleFlowAnnotation.class)).thenReturn(Optional.empty());

    EventType result = scopeIn.resolve(mockNode, mockEventType, mockVisitor, mockContext);

    // On the fallback path ScopeIn passes the input event type through unchanged, yet the node
    // still gets its DefinesTypeAnnotation.
    assertEquals(mockEventType, result);
    verify(mockNode).annotate(any(DefinesTypeAnnotation.class));
  }

  @Test
  public void testScopeOutResolve() {
    MuleFlowAnnotation mockFlowAnnotation = mock(MuleFlowAnnotation.class);
    MuleFlowNode muleFlowNode = mock(MuleFlowNode.class);
    DefinesTypeAnnotation mockDefinesTypeAnnotation = mock(DefinesTypeAnnotation.class);
    EventType mockDefinesEventType = mock(EventType.class);

    when(mockContext.getAnnotation(MuleFlowAnnotation.class)).thenReturn(Optional.of(mockFlowAnnotation));
    when(mockFlowAnnotation.getMuleFlowNode()).thenReturn(muleFlowNode);
    // ScopeOut reads the flow's DefinesTypeAnnotation, the mirror of the uses annotation that
    // ScopeIn reads.
    when(muleFlowNode.getAnnotation(DefinesTypeAnnotation.class)).thenReturn(Optional.of(mockDefinesTypeAnnotation));
    when(mockDefinesTypeAnnotation.getDefinesEventType()).thenReturn(mockDefinesEventType);

    EventType result = scopeOut.resolve(mockNode, mockEventType, mockVisitor, mockContext);

    // The result is the input event type even though a defines event type is stubbed, so ScopeOut
    // does not swap in the flow's type.
    assertEquals(mockEventType, result);
    // ScopeOut attaches a UsesTypeAnnotation, where ScopeIn attaches a DefinesTypeAnnotation.
    verify(mockNode).annotate(any(UsesTypeAnnotation.class));
  }

  @Test
  public void testScopeOutResolveFallback() {
    when(mockContext.getAnnotation(MuleFlowAnnotation.class)).thenReturn(Optional.empty());

    EventType result = scopeOut.resolve(mockNode, mockEventType, mockVisitor, mockContext);

    assertEquals(mockEventType, result);
    verify(mockNode).annotate(any(UsesTypeAnnotation.class));
  }

  @Test
  public void testScopeInIsPropagates() {
    // A bare mock node with no stubbing is enough to make isPropagates return true.
    assertTrue(scopeIn.isPropagates(mockNode));
  }

  @Test
  public void testScopeOutIsPropagates() {
    assertTrue(scopeOut.isPropagates(mockNode));
  }
}
