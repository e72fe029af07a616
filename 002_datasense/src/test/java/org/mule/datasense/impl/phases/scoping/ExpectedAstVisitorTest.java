/*
 * Tests for ExpectedAstVisitor using a mocked context whose logger and type-resolver registry are
 * stubbed in setUp. Each test checks the logger's enter/exit calls with the node name. It also
 * checks the returned value: an EventType for message processors and null for application and flow
 * nodes. For application and flow nodes it checks that the visitor is passed down through accept.
 * Flow tests also require that the expected event type is set on the context, whether or not a
 * root processor exists.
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
import org.mule.runtime.api.component.ComponentIdentifier;

public class ExpectedAstVisitorTest {

  @Mock
  private ExpectedAstVisitorContext mockContext;

  @Mock
  private TreeLogSupport mockLogger;

  @Mock
  private TypeResolverRegistry mockTypeResolverRegistry;

  private ExpectedAstVisitor visitor;

  @Before
  public void setUp() {
    // Must run before the stubbing below, because the @Mock fields stay null until initMocks fills
    // them.
    initMocks(this);
    visitor = new ExpectedAstVisitor();
    // The visitor gets its logger and registry from the context, so these stubs route its calls to
    // the verifiable mocks.
    when(mockContext.logger()).thenReturn(mockLogger);
    when(mockContext.getTypeResolverRegistry()).thenReturn(mockTypeResolverRegistry);
  }

  @Test
  public void testVisitMessageProcessorNode() {
    MessageProcessorNode mockNode = mock(MessageProcessorNode.class);
    TypeResolverAnnotation mockAnnotation = mock(TypeResolverAnnotation.class);
    when(mockNode.getName()).thenReturn("TestProcessor");
    when(mockNode.getAnnotation(TypeResolverAnnotation.class)).thenReturn(Optional.of(mockAnnotation));
    // Supplies a resolver identifier. The registry mock is unstubbed, so any lookup on it returns
    // Mockito defaults.
    when(mockAnnotation.getTypeResolver()).thenReturn(mock(ComponentIdentifier.class));

    // The assertion relies on EventType.equals, so the result must equal an empty, newly built
    // EventType, not be this instance.
    EventType expectedEventType = new EventType();
    Object result = visitor.visit(mockNode, mockContext);

    // The node name is passed to enter and to exit, so the pair can be matched.
    verify(mockLogger).enter("TestProcessor");
    verify(mockLogger).exit("TestProcessor");
    assertEquals(expectedEventType, result);
  }

  @Test
  public void testVisitMessageProcessorNodeWithoutTypeResolver() {
    MessageProcessorNode mockNode = mock(MessageProcessorNode.class);
    when(mockNode.getName()).thenReturn("TestProcessor");
    when(mockNode.getAnnotation(TypeResolverAnnotation.class)).thenReturn(Optional.empty());

    Object result = visitor.visit(mockNode, mockContext);

    verify(mockLogger).enter("TestProcessor");
    verify(mockLogger).exit("TestProcessor");
    assertTrue(result instanceof EventType);
  }

  @Test
  public void testVisitMuleApplicationNode() {
    MuleApplicationNode mockAppNode = mock(MuleApplicationNode.class);
    MuleFlowNode mockFlowNode1 = mock(MuleFlowNode.class);
    MuleFlowNode mockFlowNode2 = mock(MuleFlowNode.class);

    when(mockAppNode.getName()).thenReturn("TestApp");
    // A Stream can be consumed once, and thenReturn hands back this same instance on every call.
    // The visitor must therefore read the flows in a single pass.
    when(mockAppNode.getMuleFlowNodes()).thenReturn(Arrays.asList(mockFlowNode1, mockFlowNode2).stream());

    Object result = visitor.visit(mockAppNode, mockContext);

    verify(mockLogger).enter("TestApp");
    // Each flow is visited with the same visitor and context objects, not with copies.
    verify(mockFlowNode1).accept(visitor, mockContext);
    verify(mockFlowNode2).accept(visitor, mockContext);
    verify(mockLogger).exit("TestApp");
    assertNull(result);
  }

  @Test
  public void testVisitMuleFlowNode() {
    MuleFlowNode mockFlowNode = mock(MuleFlowNode.class);
    MessageProcessorNode mockRootProcessor = mock(MessageProcessorNode.class);

    when(mockFlowNode.getName()).thenReturn("TestFlow");
    when(mockFlowNode.getRootMessageProcessorNode()).thenReturn(Optional.of(mockRootProcessor));

    Object result = visitor.visit(mockFlowNode, mockContext);

    verify(mockLogger).enter("TestFlow");
    // Matches any EventType argument, so the test does not fix what type is set.
    verify(mockContext).setExpectedEventType(any(EventType.class));
    verify(mockRootProcessor).accept(visitor, mockContext);
    verify(mockLogger).exit("TestFlow");
    assertNull(result);
  }

  @Test
  public void testVisitMuleFlowNodeWithoutRootProcessor() {
    MuleFlowNode mockFlowNode = mock(MuleFlowNode.class);

    when(mockFlowNode.getName()).thenReturn("TestFlow");
    when(mockFlowNode.getRootMessageProcessorNode()).thenReturn(Optional.empty());

    Object result = visitor.visit(mockFlowNode, mockContext);

    verify(mockLogger).enter("TestFlow");
    // The expected type is set even when the flow has no root processor to visit.
    verify(mockContext).setExpectedEventType(any(EventType.class));
    verify(mockLogger).exit("TestFlow");
    assertNull(result);
  }

}
