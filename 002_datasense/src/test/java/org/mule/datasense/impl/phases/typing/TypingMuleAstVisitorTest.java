/*
 * Unit tests for TypingMuleAstVisitor that drive its visit overloads and resolveType with Mockito
 * mocks for the AST nodes, the visitor context and the two constructor dependencies. setUp builds
 * a fresh visitor and context mock before each test, so stubs never carry over between tests. Each
 * test stubs only the calls its path reaches. It then either compares the returned EventType by
 * identity or verifies annotate and deannotate calls on the node or the context.
 */
package org.mule.datasense.impl.phases.typing;

import static java.util.Optional.empty;
import static java.util.Optional.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.MuleApplicationAnnotation;
import org.mule.datasense.impl.model.annotations.ThrowsErrorsTypeAnnotation;
import org.mule.datasense.impl.model.annotations.TypesResolvedAnnotation;
import org.mule.datasense.impl.model.ast.AstNode;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.datasense.impl.phases.typing.resolver.errorhandling.ErrorHandlingContext;
import org.mule.datasense.impl.phases.typing.resolver.errorhandling.ErrorHandlingEnvironment;
import org.mule.datasense.impl.util.TreeLogSupport;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.ast.api.ComponentAst;

public class TypingMuleAstVisitorTest {

  /**
   * The only real object under test; everything it talks to in these tests is a mock.
   */
  private TypingMuleAstVisitor visitor;
  private TypeResolverRegistry mockTypeResolverRegistry;
  private ExpressionLanguageMetadataService mockExpressionLanguageMetadataService;
  private TypingMuleAstVisitorContext mockVisitorContext;

  @Before
  public void setUp() {
    mockTypeResolverRegistry = mock(TypeResolverRegistry.class);
    mockExpressionLanguageMetadataService = mock(ExpressionLanguageMetadataService.class);
    // The registry mock given here is the same instance the context hands back in
    // testVisitMessageProcessorNode, so both routes reach one stub.
    visitor = new TypingMuleAstVisitor(mockTypeResolverRegistry, mockExpressionLanguageMetadataService);
    mockVisitorContext = mock(TypingMuleAstVisitorContext.class);
  }

  @Test
  public void testVisitMuleApplicationNode() {
    MuleApplicationNode mockMuleAppNode = mock(MuleApplicationNode.class);
    MuleFlowNode mockFlowNode1 = mock(MuleFlowNode.class);
    MuleFlowNode mockFlowNode2 = mock(MuleFlowNode.class);

    when(mockMuleAppNode.getName()).thenReturn("TestApp");
    // A Stream can be traversed only once, and thenReturn hands back this same stream on every
    // call, so the visitor gets a single pass over the two flows.
    when(mockMuleAppNode.getMuleFlowNodes()).thenReturn(Arrays.asList(mockFlowNode1, mockFlowNode2).stream());
    // Logging calls made during the visit land on this mock instead of on the null an unstubbed
    // method would return.
    when(mockVisitorContext.logger()).thenReturn(mock(TreeLogSupport.class));

    visitor.visit(mockMuleAppNode, mockVisitorContext);

    // These verifications confirm that the application annotation was added, that both flows were
    // visited and that the annotation was removed, but not the order of those calls.
    verify(mockVisitorContext).annotate(any(MuleApplicationAnnotation.class));
    verify(mockFlowNode1).accept(visitor, mockVisitorContext);
    verify(mockFlowNode2).accept(visitor, mockVisitorContext);
    verify(mockVisitorContext).deannotate(MuleApplicationAnnotation.class);
  }

  @Test
  public void testVisitMuleFlowNodeWithExistingAnnotation() {
    MuleFlowNode mockFlowNode = mock(MuleFlowNode.class);
    TypesResolvedAnnotation mockAnnotation = mock(TypesResolvedAnnotation.class);
    EventType mockEventType = mock(EventType.class);

    // Cached path: the flow already carries a TypesResolvedAnnotation with a result, and the test
    // expects that result to come back unchanged with nothing else stubbed.
    when(mockFlowNode.getAnnotation(TypesResolvedAnnotation.class)).thenReturn(of(mockAnnotation));
    when(mockAnnotation.getResult()).thenReturn(of(mockEventType));

    Object result = visitor.visit(mockFlowNode, mockVisitorContext);

    assertEquals(mockEventType, result);
  }

  @Test
  public void testVisitMuleFlowNodeWithoutExistingAnnotation() {
    MuleFlowNode mockFlowNode = mock(MuleFlowNode.class);
    MessageProcessorNode mockRootProcessor = mock(MessageProcessorNode.class);
    EventType mockEventType = mock(EventType.class);

    // Uncached path: with no TypesResolvedAnnotation, the flow's type has to come from visiting
    // its root message processor.
    when(mockFlowNode.getAnnotation(TypesResolvedAnnotation.class)).thenReturn(empty());
    when(mockFlowNode.getName()).thenReturn("TestFlow");
    when(mockFlowNode.getComponentModel()).thenReturn(mock(ComponentAst.class));
    when(mockFlowNode.getRootMessageProcessorNode()).thenReturn(of(mockRootProcessor));
    // The root processor's type is the object the test expects as the flow's result.
    when(mockRootProcessor.accept(visitor, mockVisitorContext)).thenReturn(mockEventType);
    when(mockVisitorContext.logger()).thenReturn(mock(TreeLogSupport.class));
    when(mockVisitorContext.getErrorHandlingEnvironment()).thenReturn(mock(ErrorHandlingEnvironment.class));
    // This chained stub works because getErrorHandlingEnvironment() already returns the mock from
    // the previous line, so getContext is stubbed on that mock.
    when(mockVisitorContext.getErrorHandlingEnvironment().getContext()).thenReturn(mock(ErrorHandlingContext.class));

    Object result = visitor.visit(mockFlowNode, mockVisitorContext);

    assertEquals(mockEventType, result);
    // The flow gets a TypesResolvedAnnotation and later a reannotation of the same type, plus
    // annotations for the type it defines and the errors it throws.
    verify(mockFlowNode).annotate(any(TypesResolvedAnnotation.class));
    verify(mockFlowNode).annotate(any(DefinesTypeAnnotation.class));
    verify(mockFlowNode).reannotate(any(TypesResolvedAnnotation.class));
    verify(mockFlowNode).annotate(any(ThrowsErrorsTypeAnnotation.class));
  }

  @Test
  public void testVisitMessageProcessorNode() {
    MessageProcessorNode mockProcessorNode = mock(MessageProcessorNode.class);
    ComponentIdentifier mockIdentifier = mock(ComponentIdentifier.class);
    when(mockProcessorNode.getComponentIdentifier()).thenReturn(mockIdentifier);
    // Stubbing toString gives the identifier a readable value wherever it is printed or logged.
    when(mockIdentifier.toString()).thenReturn("TestProcessor");
    when(mockVisitorContext.logger()).thenReturn(mock(TreeLogSupport.class));
    when(mockVisitorContext.getTypeResolverRegistry()).thenReturn(mockTypeResolverRegistry);
    // The registry yields no resolver for any identifier, and the test still expects an EventType
    // result.
    when(mockTypeResolverRegistry.get(any())).thenReturn(empty());

    Object result = visitor.visit(mockProcessorNode, mockVisitorContext);

    assertTrue(result instanceof EventType);
  }

  @Test
  public void testResolveTypeWithNullAstNode() {
    EventType inputEventType = mock(EventType.class);
    AstNotification mockNotification = mock(AstNotification.class);

    // A null node must still produce a non-null EventType.
    EventType result = visitor.resolveType(null, inputEventType, mockNotification);

    assertNotNull(result);
    assertTrue(result instanceof EventType);
  }

  @Test
  public void testResolveTypeWithValidAstNode() {
    AstNode mockAstNode = mock(AstNode.class);
    EventType inputEventType = mock(EventType.class);
    AstNotification mockNotification = mock(AstNotification.class);
    EventType expectedResult = mock(EventType.class);

    // The context is matched with any() because resolveType takes no context parameter and
    // supplies one itself when it calls accept.
    when(mockAstNode.accept(eq(visitor), any(TypingMuleAstVisitorContext.class))).thenReturn(expectedResult);

    EventType result = visitor.resolveType(mockAstNode, inputEventType, mockNotification);

    assertEquals(expectedResult, result);
  }
}
