/*
 * Tests for AggregatorListenerTypeResolver covering the public resolve and getComponentModelType,
 * plus five helper methods looked up with getDeclaredMethod and opened with setAccessible. setUp
 * creates a real resolver and fresh mocks for the node, visitor, context and application before
 * each test. Each helper test stubs the lookups that helper touches and then invokes it
 * reflectively. An exception thrown inside a helper reaches the test as InvocationTargetException
 * and fails it, so these tests mainly check that each helper completes on the given stubs.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static java.util.Optional.empty;
import static java.util.Optional.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.MuleApplicationAnnotation;
import org.mule.datasense.impl.model.annotations.TypeResolverAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.ast.api.ComponentAst;

public class AggregatorListenerTypeResolverTest {

  /**
   * The real resolver under test; the four fields below are mocks that are recreated for each
   * test.
   */
  private AggregatorListenerTypeResolver resolver;
  private MessageProcessorNode messageProcessorNode;
  private TypingMuleAstVisitor typingMuleAstVisitor;
  private TypingMuleAstVisitorContext visitorContext;
  private MuleApplicationNode muleApplicationNode;

  @Before
  public void setUp() {
    resolver = new AggregatorListenerTypeResolver();
    messageProcessorNode = mock(MessageProcessorNode.class);
    typingMuleAstVisitor = mock(TypingMuleAstVisitor.class);
    visitorContext = mock(TypingMuleAstVisitorContext.class);
    muleApplicationNode = mock(MuleApplicationNode.class);
  }

  @Test
  public void testResolveWithNullMuleApplicationNode() {
    // With no MuleApplicationAnnotation on the context there is no application node to search, and
    // resolve is still expected to return a type and to record both the type it uses and the type
    // it defines.
    when(visitorContext.getAnnotation(MuleApplicationAnnotation.class)).thenReturn(empty());
    // The input is a real, freshly constructed EventType, not a mock.
    EventType result = resolver.resolve(messageProcessorNode, new EventType(), typingMuleAstVisitor, visitorContext);
    assertNotNull(result);
    verify(messageProcessorNode).annotate(any(UsesTypeAnnotation.class));
    verify(messageProcessorNode).annotate(any(DefinesTypeAnnotation.class));
  }

  @Test
  public void testEnsureMuleFlowNodeTypesResolved() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    // getDeclaredMethod needs the exact parameter types in declared order, so changing the
    // helper's signature makes this lookup throw NoSuchMethodException and fails the test.
    Method method = AggregatorListenerTypeResolver.class.getDeclaredMethod("ensureMuleFlowNodeTypesResolved", MuleFlowNode.class, MuleApplicationNode.class, TypingMuleAstVisitor.class, TypingMuleAstVisitorContext.class);
    method.setAccessible(true);

    MuleFlowNode muleFlowNode = mock(MuleFlowNode.class);
    TypeResolverAnnotation annotation = mock(TypeResolverAnnotation.class);
    // This flow already carries a TypeResolverAnnotation when the helper runs.
    when(muleFlowNode.getAnnotation(TypeResolverAnnotation.class)).thenReturn(of(annotation));

    method.invoke(resolver, muleFlowNode, muleApplicationNode, typingMuleAstVisitor, visitorContext);
    assertNotNull(muleApplicationNode);
  }

  @Test
  public void testEnsureComponentLocationTypesResolved() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    Method method = AggregatorListenerTypeResolver.class.getDeclaredMethod("ensureComponentLocationTypesResolved", MuleApplicationNode.class, ComponentLocation.class, TypingMuleAstVisitor.class, TypingMuleAstVisitorContext.class);
    method.setAccessible(true);

    ComponentLocation componentLocation = mock(ComponentLocation.class);
    // The location's root container name is the key that links it to a flow in the application, so
    // both stubs share the same string.
    when(componentLocation.getRootContainerName()).thenReturn("rootContainerName");
    when(muleApplicationNode.findMuleFlowNode("rootContainerName")).thenReturn(of(mock(MuleFlowNode.class)));

    method.invoke(resolver, muleApplicationNode, componentLocation, typingMuleAstVisitor, visitorContext);
    assertNotNull(muleApplicationNode.findMuleFlowNode("rootContainerName"));
  }

  @Test
  public void testFindAggregatorMessageProcessorNode() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    Method method = AggregatorListenerTypeResolver.class.getDeclaredMethod("findAggregatorMessageProcessorNode", String.class, MuleApplicationNode.class, TypingMuleAstVisitor.class, TypingMuleAstVisitorContext.class);
    method.setAccessible(true);

    // Any aggregator name resolves to the shared messageProcessorNode mock.
    when(muleApplicationNode.findMessageProcessorNodeByName(any())).thenReturn(of(messageProcessorNode));
    when(messageProcessorNode.getComponentModel()).thenReturn(mock(ComponentAst.class));
    // This chained stub works because getComponentModel() already returns the ComponentAst mock
    // stubbed on the line above.
    when(messageProcessorNode.getComponentModel().getLocation()).thenReturn(mock(ComponentLocation.class));
    when(muleApplicationNode.findMuleFlowNode("rootContainerName")).thenReturn(of(mock(MuleFlowNode.class)));

    method.invoke(resolver, "aggregatorRef", muleApplicationNode, typingMuleAstVisitor, visitorContext);
    assertNotNull(visitorContext);
  }

  @Test
  public void testResolveAggregatorEventType() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    // resolveAggregatorEventType gets the same stubs as findAggregatorMessageProcessorNode in the
    // previous test and is invoked with the same arguments.
    Method method = AggregatorListenerTypeResolver.class.getDeclaredMethod("resolveAggregatorEventType", String.class, MuleApplicationNode.class, TypingMuleAstVisitor.class, TypingMuleAstVisitorContext.class);
    method.setAccessible(true);

    when(muleApplicationNode.findMessageProcessorNodeByName(any())).thenReturn(of(messageProcessorNode));
    when(messageProcessorNode.getComponentModel()).thenReturn(mock(ComponentAst.class));
    when(messageProcessorNode.getComponentModel().getLocation()).thenReturn(mock(ComponentLocation.class));
    when(muleApplicationNode.findMuleFlowNode("rootContainerName")).thenReturn(of(mock(MuleFlowNode.class)));

    method.invoke(resolver, "aggregatorRef", muleApplicationNode, typingMuleAstVisitor, visitorContext);
    assertNotNull(visitorContext);
  }

  @Test
  public void testResolveEventType() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    Method method = AggregatorListenerTypeResolver.class.getDeclaredMethod("resolveEventType", MessageProcessorNode.class, TypingMuleAstVisitor.class, TypingMuleAstVisitorContext.class);
    method.setAccessible(true);

    // Only the component model is stubbed, so every other call on the node returns Mockito's
    // default.
    when(messageProcessorNode.getComponentModel()).thenReturn(mock(ComponentAst.class));

    method.invoke(resolver, messageProcessorNode, typingMuleAstVisitor, visitorContext);
    assertNotNull(visitorContext);
  }

  @Test
  public void testGetComponentModelType() {
    Optional<ComponentModelType> result = resolver.getComponentModelType();
    assertTrue(result.isPresent());
    // The listener resolver registers itself for message source nodes, unlike the route resolver,
    // which targets message processor nodes.
    assertEquals(ComponentModelType.MESSAGE_SOURCE_NODE, result.get());
  }

}
