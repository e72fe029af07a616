/*
 * Unit test for ErrorHandlerTypeResolver with every collaborator mocked. Setup links the visitor
 * context to an ErrorHandlingEnvironment and that environment to an ErrorHandlingContext, so the
 * resolver can reach error-handling state through the context. The tests expect a message
 * processor node model type and propagation turned on. During resolve, each of the two nested
 * processors must be typed through the visitor and the environment's enterErrorHandling must be
 * called.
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
import org.mule.datasense.impl.phases.typing.resolver.errorhandling.ErrorHandlingContext;
import org.mule.datasense.impl.phases.typing.resolver.errorhandling.ErrorHandlingEnvironment;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * The Silent runner lets setup stubs, such as the error-handling chain, go unused in tests like
 * testIsPropagates without failing the run.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class ErrorHandlerTypeResolverTest {

  private ErrorHandlerTypeResolver resolver;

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

  @Mock
  private ErrorHandlingEnvironment errorHandlingEnvironment;

  @Mock
  private ErrorHandlingContext errorHandlingContext;

  @Before
  public void setup() {
    resolver = new ErrorHandlerTypeResolver();

    when(messageProcessorNode.getComponentModel()).thenReturn(componentModel);
    when(messageProcessorNode.getMessageProcessorNodes()).thenReturn(Stream.of(childProcessor1, childProcessor2));

    // These two stubs form the chain from visitorContext to environment to context; without them
    // getErrorHandlingEnvironment would return null from the mock.
    when(visitorContext.getErrorHandlingEnvironment()).thenReturn(errorHandlingEnvironment);
    when(errorHandlingEnvironment.getContext()).thenReturn(errorHandlingContext);
  }

  @Test
  public void testGetComponentModelType() {
    Optional<ComponentModelType> componentModelType = resolver.getComponentModelType();
    assertTrue(componentModelType.isPresent());
    assertEquals(ComponentModelType.MESSAGE_PROCESSOR_NODE, componentModelType.get());
  }

  @Test
  public void testIsPropagates() {
    // Unlike the cache resolver, this one is expected to propagate.
    assertTrue(resolver.isPropagates(messageProcessorNode));
  }

  @Test
  public void testResolve() {
    EventType inputEventType = new EventType();

    // Both children return the input type, so the test checks only that a result exists, not its
    // exact value; the verifications carry the real assertions.
    when(typingMuleAstVisitor.resolveType(eq(childProcessor1), any(EventType.class), eq(visitorContext))).thenReturn(inputEventType);
    when(typingMuleAstVisitor.resolveType(eq(childProcessor2), any(EventType.class), eq(visitorContext))).thenReturn(inputEventType);

    EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, visitorContext);

    assertNotNull(result);

    verify(typingMuleAstVisitor).resolveType(eq(childProcessor1), any(EventType.class), eq(visitorContext));
    verify(typingMuleAstVisitor).resolveType(eq(childProcessor2), any(EventType.class), eq(visitorContext));
    // Entering error handling is the step specific to this resolver; verify with its default count
    // requires exactly one call per resolve.
    verify(errorHandlingEnvironment).enterErrorHandling();
  }

}
