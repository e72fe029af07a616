/*
 * Tests for IncomingAstVisitor, mirroring the expected-type tests but with the incoming-type
 * context. The logger is an inline mock that is not kept, so these tests check return values and
 * child visits, not logging. Message processors must yield an EventType. Application and flow
 * nodes return null after passing the visitor to their flows or root processor. A flow node must
 * set an incoming event type on the context even without a root processor.
 */
package org.mule.datasense.impl.phases.scoping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.mockito.MockitoAnnotations.initMocks;

import java.util.Arrays;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mule.datasense.impl.model.annotations.TypeResolverAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.datasense.impl.util.TreeLogSupport;

public class IncomingAstVisitorTest {

  @Mock
  private IncomingAstVisitorContext mockContext;
  private IncomingAstVisitor visitor;
  @Mock
  private TypeResolverRegistry mockTypeResolverRegistry;

  @Before
  public void setUp() {
    // Creates the @Mock fields; the stubbing below would fail on null fields if this ran later.
    initMocks(this);
    visitor = new IncomingAstVisitor();
    // The visitor can still call the logger, but no reference is kept, so no logging is verified
    // in this class.
    when(mockContext.logger()).thenReturn(mock(TreeLogSupport.class));
    when(mockContext.getTypeResolverRegistry()).thenReturn(mockTypeResolverRegistry);
  }

  @Test
  public void testVisitMessageProcessorNode() {
    MessageProcessorNode mockNode = mock(MessageProcessorNode.class);
    TypeResolverAnnotation mockAnnotation = mock(TypeResolverAnnotation.class);
    when(mockNode.getName()).thenReturn("TestProcessor");
    // getTypeResolver is left unstubbed here, so the annotation returns null for it.
    when(mockNode.getAnnotation(TypeResolverAnnotation.class)).thenReturn(Optional.of(mockAnnotation));

    EventType expectedEventType = new EventType();
    Object result = visitor.visit(mockNode, mockContext);

    // Compared by EventType.equals against an empty, newly built EventType.
    assertEquals(expectedEventType, result);
  }

  @Test
  public void testVisitMessageProcessorNodeWithoutTypeResolver() {
    MessageProcessorNode mockNode = mock(MessageProcessorNode.class);
    when(mockNode.getName()).thenReturn("TestProcessor");
    when(mockNode.getAnnotation(TypeResolverAnnotation.class)).thenReturn(Optional.empty());

    Object result = visitor.visit(mockNode, mockContext);

    assertTrue(result instanceof EventType);
  }

  @Test
  public void testVisitMuleApplicationNode() {
    MuleApplicationNode mockAppNode = mock(MuleApplicationNode.class);
    MuleFlowNode mockFlowNode1 = mock(MuleFlowNode.class);
    MuleFlowNode mockFlowNode2 = mock(MuleFlowNode.class);

    when(mockAppNode.getName()).thenReturn("TestApp");
    // The same single-use Stream instance is returned on every call to getMuleFlowNodes.
    when(mockAppNode.getMuleFlowNodes()).thenReturn(Arrays.asList(mockFlowNode1, mockFlowNode2).stream());

    Object result = visitor.visit(mockAppNode, mockContext);

    assertNull(result);
    // Only the first flow's visit is checked; the second one's accept call is not verified.
    verify(mockFlowNode1).accept(visitor, mockContext);
  }

  @Test
  public void testVisitMuleFlowNode() {
    MuleFlowNode mockFlowNode = mock(MuleFlowNode.class);
    MessageProcessorNode mockRootProcessor = mock(MessageProcessorNode.class);

    when(mockFlowNode.getName()).thenReturn("TestFlow");
    when(mockFlowNode.getRootMessageProcessorNode()).thenReturn(Optional.of(mockRootProcessor));

    Object result = visitor.visit(mockFlowNode, mockContext);

    assertNull(result);
    // Any EventType satisfies this, and it must be set before or alongside visiting the root
    // processor.
    verify(mockContext).setIncomingEventType(any(EventType.class));
    verify(mockRootProcessor).accept(visitor, mockContext);
  }

  @Test
  public void testVisitMuleFlowNodeWithoutRootProcessor() {
    MuleFlowNode mockFlowNode = mock(MuleFlowNode.class);

    when(mockFlowNode.getName()).thenReturn("TestFlow");
    when(mockFlowNode.getRootMessageProcessorNode()).thenReturn(Optional.empty());

    Object result = visitor.visit(mockFlowNode, mockContext);

    assertNull(result);
    // Without a root processor the incoming type is still set, and visiting ends there.
    verify(mockContext).setIncomingEventType(any(EventType.class));
  }

}
