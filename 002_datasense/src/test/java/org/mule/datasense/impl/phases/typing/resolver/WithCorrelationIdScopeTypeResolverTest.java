/*
 * Tests a resolver that types a scope by running each of its child processors through the typing
 * visitor, returning the type from the last child, or the input type when there are no children.
 * Mocks stand in for the node, its component model, the visitor and its context. Setup gives the
 * node two children, and one test replaces them with none. The other tests check that the resolver
 * reports the message processor node model type and does not propagate.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * The silent runner keeps setup stubs that a test never reads, such as the component model in the
 * model-type test, from failing under strict stubbing.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class WithCorrelationIdScopeTypeResolverTest {

  private WithCorrelationIdScopeTypeResolver resolver;

  @Mock
  private MessageProcessorNode messageProcessorNode;

  @Mock
  private ComponentAst componentModel;

  @Mock
  private TypingMuleAstVisitor typingMuleAstVisitor;

  @Mock
  private TypingMuleAstVisitorContext visitorContext;

  @Mock
  private MessageProcessorNode childProcessor1;

  @Mock
  private MessageProcessorNode childProcessor2;

  @Before
  public void setup() {
    resolver = new WithCorrelationIdScopeTypeResolver();
    when(messageProcessorNode.getComponentModel()).thenReturn(componentModel);
    // A Stream can be consumed only once, so this stub serves one resolve call per test.
    when(messageProcessorNode.getMessageProcessorNodes())
        .thenReturn(Stream.of(childProcessor1, childProcessor2));
  }

  @Test
  public void testGetComponentModelType() {
    Optional<ComponentModelType> componentModelType = resolver.getComponentModelType();
    assertTrue(componentModelType.isPresent());
    assertEquals(ComponentModelType.MESSAGE_PROCESSOR_NODE, componentModelType.get());
  }

  @Test
  public void testIsPropagates() {
    assertFalse(resolver.isPropagates(messageProcessorNode));
  }

  @Test
  public void testResolveWithChildren() {
    EventType inputEventType = new EventType();
    EventType childResultType = new EventType();

    // The incoming type is matched with any() so each stub fires whatever type the resolver hands
    // that child. Child 1 yields the input type and child 2 yields a separate instance, so the
    // result can be traced to the second child.
    when(typingMuleAstVisitor.resolveType(eq(childProcessor1),
                                          any(EventType.class),
                                          eq(visitorContext)))
                                              .thenReturn(inputEventType);

    when(typingMuleAstVisitor.resolveType(eq(childProcessor2),
                                          any(EventType.class),
                                          eq(visitorContext)))
                                              .thenReturn(childResultType);

    EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, visitorContext);

    assertNotNull(result);
    // Getting child 2's type back shows that the last child's output becomes the scope's result.
    assertEquals(childResultType, result);

    // Plain verify means exactly one call, so each child is resolved once and neither is skipped
    // or repeated.
    verify(typingMuleAstVisitor).resolveType(eq(childProcessor1),
                                             any(EventType.class),
                                             eq(visitorContext));

    verify(typingMuleAstVisitor).resolveType(eq(childProcessor2),
                                             any(EventType.class),
                                             eq(visitorContext));
  }

  @Test
  public void testResolveWithNoChildren() {
    // This stub overrides the two-child stream from setup for this test only.
    when(messageProcessorNode.getMessageProcessorNodes()).thenReturn(Stream.empty());
    EventType inputEventType = new EventType();

    EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, visitorContext);

    assertNotNull(result);
    // With an empty child stream, the input type passes through unchanged.
    assertEquals(inputEventType, result);
  }
}
