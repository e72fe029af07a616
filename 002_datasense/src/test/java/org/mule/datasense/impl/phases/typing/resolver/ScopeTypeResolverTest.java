/*
 * Unit tests for ScopeTypeResolver and its nested ScopeIn and ScopeOut resolvers. A small subclass
 * is constructed with two mocked component identifiers, and the tests check that the identifiers
 * are returned as given, that the scope-in and scope-out child nodes are found by matching those
 * identifiers, and that resolve types the child node through the visitor. The ScopeIn and ScopeOut
 * tests stub a chain from the visitor context's flow annotation to the flow node's uses or defines
 * annotation. A last test reaches the private generateAst method through reflection.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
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
import org.mule.datasense.impl.phases.typing.resolver.ScopeTypeResolver.ScopeIn;
import org.mule.datasense.impl.phases.typing.resolver.ScopeTypeResolver.ScopeOut;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Fields are reassigned in setUp() before each test; several tests still make their own local
 * mocks instead of using mockNode and the other shared ones.
 */
public class ScopeTypeResolverTest {

  private ScopeTypeResolver scopeTypeResolver;
  private ComponentIdentifier scopeInIdentifier;
  private ComponentIdentifier scopeOutIdentifier;
  private ScopeIn scopeIn;
  private ScopeOut scopeOut;
  private MessageProcessorNode mockNode;
  private EventType mockEventType;
  private TypingMuleAstVisitor mockVisitor;
  private TypingMuleAstVisitorContext mockContext;

  @Before
  public void setUp() {
    scopeInIdentifier = mock(ComponentIdentifier.class);
    scopeOutIdentifier = mock(ComponentIdentifier.class);
    // The identifiers are Mockito mocks, which compare equal only to themselves, so each later
    // match against them relies on the very same instance.
    scopeTypeResolver = new TestScopeTypeResolver(scopeInIdentifier, scopeOutIdentifier);
    // ScopeIn and ScopeOut are built with no-argument constructors and need no identifiers or
    // parent resolver.
    scopeIn = new ScopeIn();
    scopeOut = new ScopeOut();
    mockNode = mock(MessageProcessorNode.class);
    mockEventType = mock(EventType.class);
    mockVisitor = mock(TypingMuleAstVisitor.class);
    mockContext = mock(TypingMuleAstVisitorContext.class);
  }

  @Test
  public void testGetComponentIdentiferScopeIn() {
    // assertEquals here reduces to an identity check, because the mocked identifier's equals is
    // not stubbed.
    assertEquals(scopeInIdentifier, scopeTypeResolver.getComponentIdentiferScopeIn());
  }

  @Test
  public void testGetComponentIdentiferScopeOut() {
    assertEquals(scopeOutIdentifier, scopeTypeResolver.getComponentIdentiferScopeOut());
  }

  @Test
  public void testGetComponentModelType() {
    assertEquals(Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE), scopeTypeResolver.getComponentModelType());
  }

  @Test
  public void testIsPropagates() {
    MessageProcessorNode node = mock(MessageProcessorNode.class);
    assertFalse(scopeTypeResolver.isPropagates(node));
  }

  @Test
  public void testIsScope() {
    assertTrue(scopeTypeResolver.isScope());
  }

  @Test
  public void testResolve() {
    MessageProcessorNode node = mock(MessageProcessorNode.class);
    EventType inputEventType = mock(EventType.class);
    TypingMuleAstVisitor visitor = mock(TypingMuleAstVisitor.class);
    TypingMuleAstVisitorContext context = mock(TypingMuleAstVisitorContext.class);

    MessageProcessorNode childNode = mock(MessageProcessorNode.class);
    // Stream.of gives a one-shot stream with a single child; the test fixes the visitor's result
    // for exactly that child with these same arguments.
    when(node.getMessageProcessorNodes()).thenReturn(Stream.of(childNode));
    EventType outputEventType = mock(EventType.class);
    when(visitor.resolveType(childNode, inputEventType, context)).thenReturn(outputEventType);

    EventType result = scopeTypeResolver.resolve(node, inputEventType, visitor, context);
    assertNotNull(result);
    // Verifies that the child was typed with the unchanged input event type and context, and
    // exactly once.
    verify(visitor).resolveType(childNode, inputEventType, context);
  }

  @Test
  public void testGetParseProvider() {
    Optional<MuleAstParseProvider> parseProvider = scopeTypeResolver.getParseProvider();
    // Only the presence of a parse provider is asserted, not its behaviour.
    assertTrue(parseProvider.isPresent());
  }

  @Test
  public void testGetScopeInMessageProcessorNode() {
    MessageProcessorNode node = mock(MessageProcessorNode.class);
    MessageProcessorNode childNode = mock(MessageProcessorNode.class);
    when(node.getMessageProcessorNodes()).thenReturn(Stream.of(childNode));
    // The child is found because its identifier is the same mock given to the constructor; a
    // different identifier instance would leave the result empty.
    when(childNode.getComponentIdentifier()).thenReturn(scopeInIdentifier);

    Optional<MessageProcessorNode> result = scopeTypeResolver.getScopeInMessageProcessorNode(node);
    assertTrue(result.isPresent());
    assertEquals(childNode, result.get());
  }

  @Test
  public void testGetScopeOutMessageProcessorNode() {
    MessageProcessorNode node = mock(MessageProcessorNode.class);
    MessageProcessorNode childNode = mock(MessageProcessorNode.class);
    when(node.getMessageProcessorNodes()).thenReturn(Stream.of(childNode));
    when(childNode.getComponentIdentifier()).thenReturn(scopeOutIdentifier);

    Optional<MessageProcessorNode> result = scopeTypeResolver.getScopeOutMessageProcessorNode(node);
    assertTrue(result.isPresent());
    assertEquals(childNode, result.get());
  }

  /**
   * The subclass only forwards both identifiers to the superclass constructor and adds no
   * behaviour, so the tests exercise the inherited logic.
   */
  private static class TestScopeTypeResolver extends ScopeTypeResolver {

    public TestScopeTypeResolver(ComponentIdentifier scopeIn, ComponentIdentifier scopeOut) {
      super(scopeIn, scopeOut);
    }
  }

  @Test
  public void testScopeInResolve() {
    MuleFlowAnnotation mockFlowAnnotation = mock(MuleFlowAnnotation.class);
    MuleFlowNode muleFlowNode = mock(MuleFlowNode.class);
    UsesTypeAnnotation mockUsesTypeAnnotation = mock(UsesTypeAnnotation.class);
    EventType mockUsesEventType = mock(EventType.class);

    // The stubs link visitor context to flow annotation to flow node to uses annotation to event
    // type; breaking any link returns Mockito's default, such as null, at that step.
    when(mockContext.getAnnotation(MuleFlowAnnotation.class)).thenReturn(Optional.of(mockFlowAnnotation));
    when(mockFlowAnnotation.getMuleFlowNode()).thenReturn(muleFlowNode);
    when(muleFlowNode.getAnnotation(UsesTypeAnnotation.class)).thenReturn(Optional.of(mockUsesTypeAnnotation));
    when(mockUsesTypeAnnotation.getUsesEventType()).thenReturn(mockUsesEventType);

    // The flow's uses type replaces the input.
    EventType result = scopeIn.resolve(mockNode, mockEventType, mockVisitor, mockContext);
    assertEquals(mockUsesEventType, result);
  }

  @Test
  public void testScopeInIsPropagates() {
    assertTrue(scopeIn.isPropagates(mock(MessageProcessorNode.class)));
  }

  @Test
  public void testScopeOutResolve() {
    MuleFlowAnnotation mockFlowAnnotation = mock(MuleFlowAnnotation.class);
    MuleFlowNode muleFlowNode = mock(MuleFlowNode.class);
    DefinesTypeAnnotation mockDefinesTypeAnnotation = mock(DefinesTypeAnnotation.class);
    EventType mockDefinesEventType = mock(EventType.class);

    when(mockContext.getAnnotation(MuleFlowAnnotation.class)).thenReturn(Optional.of(mockFlowAnnotation));
    when(mockFlowAnnotation.getMuleFlowNode()).thenReturn(muleFlowNode);
    // Same chain as the scope-in test, but ending in the flow node's defines annotation and its
    // defines event type.
    when(muleFlowNode.getAnnotation(DefinesTypeAnnotation.class)).thenReturn(Optional.of(mockDefinesTypeAnnotation));
    when(mockDefinesTypeAnnotation.getDefinesEventType()).thenReturn(mockDefinesEventType);

    EventType result = scopeOut.resolve(mockNode, mockEventType, mockVisitor, mockContext);
    // Only a non-null result is asserted, so this passes whether or not the result is the stubbed
    // defines type.
    assertNotNull(result);
  }

  @Test
  public void testScopeOutIsPropagates() {
    assertTrue(scopeOut.isPropagates(mockNode));
  }

  @Test
  public void testGenerateAst() throws InvocationTargetException, IllegalAccessException, NoSuchMethodException {
    // The lookup needs the exact parameter types; if generateAst's signature changes,
    // getDeclaredMethod throws NoSuchMethodException and the test fails.
    Method method = ScopeTypeResolver.class.getDeclaredMethod("generateAst", ComponentIdentifier.class,
                                                              ComponentAst.class, ComponentModelType.class,
                                                              List.class);
    method.setAccessible(true);
    // No assertion follows; the test passes as long as the call returns, since an exception thrown
    // inside generateAst surfaces as InvocationTargetException and fails it.
    method.invoke(scopeTypeResolver, mock(ComponentIdentifier.class), mock(ComponentAst.class),
                  ComponentModelType.MESSAGE_PROCESSOR_NODE, asList(mock(MessageProcessorNodeBuilder.class)));
  }

}
