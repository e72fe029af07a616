/*
 * Unit test for FlowRefTypeResolver, which types a reference to another flow. Setup mocks the
 * node's component model so that its "General" group "name" parameter is available. It also places
 * a MuleApplicationAnnotation wrapping a mocked application node on the visitor context. Each
 * resolve test stubs the parameter's resolved raw value as the flow name, then controls whether
 * the application node finds that flow and which annotations the flow carries. The cases cover a
 * known defined type, a missing flow, a type that must first be inferred, and propagation of
 * thrown errors.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.MuleApplicationAnnotation;
import org.mule.datasense.impl.model.annotations.ThrowsErrorsTypeAnnotation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

public class FlowRefTypeResolverTest {

  private FlowRefTypeResolver resolver;
  private MessageProcessorNode messageProcessorNode;
  private TypingMuleAstVisitor typingMuleAstVisitor;
  private TypingMuleAstVisitorContext visitorContext;
  private MuleApplicationNode muleApplicationNode;
  private ComponentAst componentModel;
  private ComponentParameterAst parameterAst;

  @Before
  public void setUp() {
    resolver = new FlowRefTypeResolver();
    messageProcessorNode = mock(MessageProcessorNode.class);
    typingMuleAstVisitor = mock(TypingMuleAstVisitor.class);
    visitorContext = mock(TypingMuleAstVisitorContext.class);
    muleApplicationNode = mock(MuleApplicationNode.class);
    componentModel = mock(ComponentAst.class);
    parameterAst = mock(ComponentParameterAst.class);

    when(messageProcessorNode.getComponentModel()).thenReturn(componentModel);
    // The referred flow name is read from parameter group "General", key "name"; a different group
    // or key would get null from this mock.
    when(componentModel.getParameter("General", "name")).thenReturn(parameterAst);
    // The application node is reached only through this annotation on the context, so every lookup
    // by flow name goes to muleApplicationNode.
    when(visitorContext.getAnnotation(MuleApplicationAnnotation.class)).thenReturn(Optional.of(new MuleApplicationAnnotation(muleApplicationNode)));
  }

  @Test
  public void testGetComponentModelType() {
    assertEquals(Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE), resolver.getComponentModelType());
  }

  @Test
  public void testResolveWithExistingFlow() {
    String referredFlowName = "testFlow";
    MuleFlowNode muleFlowNode = mock(MuleFlowNode.class);
    EventType expectedEventType = new EventType();
    DefinesTypeAnnotation definesTypeAnnotation = new DefinesTypeAnnotation(expectedEventType);

    when(parameterAst.getResolvedRawValue()).thenReturn(referredFlowName);
    when(muleApplicationNode.findMuleFlowNode(referredFlowName)).thenReturn(Optional.of(muleFlowNode));
    when(muleFlowNode.getAnnotation(DefinesTypeAnnotation.class)).thenReturn(Optional.of(definesTypeAnnotation));

    // assertSame requires the very EventType held by the flow's DefinesTypeAnnotation, not an
    // equal copy.
    assertSame(expectedEventType, resolver.resolve(messageProcessorNode, new EventType(), typingMuleAstVisitor, visitorContext));
  }

  @Test
  public void testResolveWithNonExistingFlow() {
    String referredFlowName = "nonExistingFlow";
    AstNotification astNotification = mock(AstNotification.class);

    when(parameterAst.getResolvedRawValue()).thenReturn(referredFlowName);
    when(muleApplicationNode.findMuleFlowNode(referredFlowName)).thenReturn(Optional.empty());
    when(visitorContext.getAstNotification()).thenReturn(astNotification);

    // A missing flow must yield a result equal to a fresh EventType and one error reported through
    // the context's AstNotification.
    assertEquals(new EventType(), resolver.resolve(messageProcessorNode, new EventType(), typingMuleAstVisitor, visitorContext));
    verify(astNotification).reportError(any(), any());
  }

  @Test
  public void testResolveWithInferredType() {
    String referredFlowName = "inferredFlow";
    MuleFlowNode muleFlowNode = mock(MuleFlowNode.class);
    EventType inferredEventType = new EventType();
    DefinesTypeAnnotation inferredDefinesTypeAnnotation = new DefinesTypeAnnotation(inferredEventType);

    when(parameterAst.getResolvedRawValue()).thenReturn(referredFlowName);
    when(muleApplicationNode.findMuleFlowNode(referredFlowName)).thenReturn(Optional.of(muleFlowNode));
    // Consecutive stubbing: the first lookup sees no defined type and later lookups see one,
    // modelling a flow that gains its type only after being typed.
    when(muleFlowNode.getAnnotation(DefinesTypeAnnotation.class)).thenReturn(Optional.empty()).thenReturn(Optional.of(inferredDefinesTypeAnnotation));

    assertSame(inferredEventType, resolver.resolve(messageProcessorNode, new EventType(), typingMuleAstVisitor, visitorContext));
    // The flow must be typed through the four-argument resolveType with the application node last,
    // and the returned type must come from the second annotation lookup.
    verify(typingMuleAstVisitor).resolveType(eq(muleFlowNode), any(), any(), eq(muleApplicationNode));
  }

  @Test
  public void testResolveWithThrowsErrorsTypeAnnotation() {
    String referredFlowName = "errorFlow";
    MuleFlowNode muleFlowNode = mock(MuleFlowNode.class);
    ThrowsErrorsTypeAnnotation throwsErrorsTypeAnnotation = mock(ThrowsErrorsTypeAnnotation.class);

    when(parameterAst.getResolvedRawValue()).thenReturn(referredFlowName);
    when(muleApplicationNode.findMuleFlowNode(referredFlowName)).thenReturn(Optional.of(muleFlowNode));
    // DefinesTypeAnnotation is left unstubbed here, and Mockito returns an empty Optional for
    // Optional-returning methods, so only the thrown-errors annotation is present on the flow.
    when(muleFlowNode.getAnnotation(ThrowsErrorsTypeAnnotation.class)).thenReturn(Optional.of(throwsErrorsTypeAnnotation));

    resolver.resolve(messageProcessorNode, new EventType(), typingMuleAstVisitor, visitorContext);
    // argThat accepts any ThrowsErrorsTypeAnnotation, so the node need not receive the flow's
    // mocked instance itself.
    verify(messageProcessorNode).annotate(argThat(annotation -> annotation instanceof ThrowsErrorsTypeAnnotation));
  }

  @Test
  public void testIsPropagates() {
    assertTrue(resolver.isPropagates(messageProcessorNode));
  }

}
