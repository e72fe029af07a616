/*
 * Tests TryTypeResolver with a node mocked to hold two child processors, each resolved through the
 * mocked visitor. The children case expects resolve to pass each child to visitor.resolveType and
 * to return what the second child yields. The empty case expects the input type back.
 * getMessageProcessorNodes returns a Stream, which can be consumed only once, so a test that needs
 * different children restubs it.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertEquals;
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

@RunWith(MockitoJUnitRunner.Silent.class)
public class TryTypeResolverTest {

  private TryTypeResolver resolver;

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
    resolver = new TryTypeResolver();

    when(messageProcessorNode.getComponentModel()).thenReturn(componentModel);
    // Stream.of is evaluated once here, so every call to the stub hands out the same one-shot
    // stream; reading it a second time within one test would throw IllegalStateException.
    when(messageProcessorNode.getMessageProcessorNodes()).thenReturn(Stream.of(childProcessor1, childProcessor2));
  }

  @Test
  public void testGetComponentModelType() {
    Optional<ComponentModelType> componentModelType = resolver.getComponentModelType();
    assertTrue(componentModelType.isPresent());
    assertEquals(ComponentModelType.MESSAGE_PROCESSOR_NODE, componentModelType.get());
  }

  @Test
  public void testResolveWithChildren() {
    EventType inputEventType = new EventType();
    EventType childResultType = new EventType();

    // Child one returns the input type and child two returns a distinct instance;
    // any(EventType.class) accepts whatever type resolve passes, so what each child receives is
    // not pinned.
    when(typingMuleAstVisitor.resolveType(eq(childProcessor1), any(EventType.class), eq(visitorContext)))
        .thenReturn(inputEventType);

    when(typingMuleAstVisitor.resolveType(eq(childProcessor2), any(EventType.class), eq(visitorContext)))
        .thenReturn(childResultType);

    EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, visitorContext);

    assertNotNull(result);
    // The expected result is the second child's output: input goes to child one, which returns
    // input, and then child two returns childResultType.
    assertEquals(childResultType, result);

    verify(typingMuleAstVisitor).resolveType(eq(childProcessor1), any(EventType.class), eq(visitorContext));
    verify(typingMuleAstVisitor).resolveType(eq(childProcessor2), any(EventType.class), eq(visitorContext));
  }

  @Test
  public void testResolveWithNoChildren() {
    // Replaces the two-child stream with an empty one, so no child is resolved and the input type
    // is expected back.
    when(messageProcessorNode.getMessageProcessorNodes()).thenReturn(Stream.empty());

    EventType inputEventType = new EventType();
    EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, visitorContext);

    assertNotNull(result);
    assertEquals(inputEventType, result);
  }

}
