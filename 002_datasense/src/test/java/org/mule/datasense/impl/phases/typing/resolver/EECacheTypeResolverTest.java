/*
 * Unit test for EECacheTypeResolver, using Mockito mocks for the node, its component model, the
 * typing visitor and its context. The expected behaviour is that the resolver classifies itself as
 * a message processor node and does not propagate. It should type each nested processor through
 * the visitor and return the type produced by the last one, or the input type unchanged when there
 * are no children.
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
 * The Silent runner keeps setup stubs that a given test never touches, such as the child stream in
 * testGetComponentModelType, from failing under strict stubbing.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class EECacheTypeResolverTest {

  private EECacheTypeResolver resolver;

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
    resolver = new EECacheTypeResolver();
    when(messageProcessorNode.getComponentModel()).thenReturn(componentModel);
    // Stream.of yields one stream instance that every call returns, and a stream can be consumed
    // only once, so the resolver is expected to walk the children a single time per resolve.
    when(messageProcessorNode.getMessageProcessorNodes()).thenReturn(Stream.of(childProcessor1, childProcessor2));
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

    // any(EventType.class) lets each child be typed against whatever event type the resolver
    // passes in, so the test does not fix how types are threaded from one child to the next.
    when(typingMuleAstVisitor.resolveType(eq(childProcessor1), any(EventType.class), eq(visitorContext))).thenReturn(inputEventType);
    when(typingMuleAstVisitor.resolveType(eq(childProcessor2), any(EventType.class), eq(visitorContext))).thenReturn(childResultType);

    EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, visitorContext);

    assertNotNull(result);
    assertEquals(childResultType, result);

    verify(typingMuleAstVisitor).resolveType(eq(childProcessor1), any(EventType.class), eq(visitorContext));
    verify(typingMuleAstVisitor).resolveType(eq(childProcessor2), any(EventType.class), eq(visitorContext));
  }

  @Test
  public void testResolveWithNoChildren() {
    // Overrides the setup stub; the later stubbing wins, so this resolve sees no nested processors
    // and must hand back the input type.
    when(messageProcessorNode.getMessageProcessorNodes()).thenReturn(Stream.empty());

    EventType inputEventType = new EventType();
    EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, visitorContext);

    assertNotNull(result);
    assertEquals(inputEventType, result);
  }

}
