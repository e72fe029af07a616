/*
 * Unit test for FirstSuccessfulTypeResolver. It expects a message processor node model type, no
 * propagation and non-sequential handling. Resolve should type each nested node against the same
 * input event type and record the types it uses and defines as annotations on the node. It should
 * return a result equal to a new, empty EventType.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;

public class FirstSuccessfulTypeResolverTest {

  private FirstSuccessfulTypeResolver resolver;
  
  @Mock
  private MessageProcessorNode messageProcessorNode;
  
  @Mock
  private TypingMuleAstVisitor typingMuleAstVisitor;
  
  @Mock
  private TypingMuleAstVisitorContext typingMuleAstVisitorContext;

  @Before
  public void setUp() {
    // No Mockito runner is used, so initMocks must run before the resolver is built or the @Mock
    // fields stay null.
    MockitoAnnotations.initMocks(this);
    resolver = new FirstSuccessfulTypeResolver();
  }

  @Test
  public void testGetComponentModelType() {
    Optional<ComponentModelType> result = resolver.getComponentModelType();
    assertTrue(result.isPresent());
    assertEquals(ComponentModelType.MESSAGE_PROCESSOR_NODE, result.get());
  }

  @Test
  public void testResolve() {
    EventType inputEventType = new EventType();
    MessageProcessorNode nestedNode1 = mock(MessageProcessorNode.class);
    MessageProcessorNode nestedNode2 = mock(MessageProcessorNode.class);
    EventType nestedType1 = new EventType();
    EventType nestedType2 = new EventType();
    EventType unionType = new EventType();

    when(messageProcessorNode.getMessageProcessorNodes()).thenReturn(Arrays.asList(nestedNode1, nestedNode2).stream());
    // Stubs match the exact input instance; if the resolver typed a child with any other event
    // type, the mock would return null instead.
    when(typingMuleAstVisitor.resolveType(nestedNode1, inputEventType, typingMuleAstVisitorContext)).thenReturn(nestedType1);
    when(typingMuleAstVisitor.resolveType(nestedNode2, inputEventType, typingMuleAstVisitorContext)).thenReturn(nestedType2);

    EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, typingMuleAstVisitorContext);

    assertEquals(unionType, result);
    // Each annotation type must be added exactly once; any() accepts whichever instance the
    // resolver creates.
    verify(messageProcessorNode).annotate(any(UsesTypeAnnotation.class));
    verify(messageProcessorNode).annotate(any(DefinesTypeAnnotation.class));
  }

  @Test
  public void testIsPropagates() {
    assertFalse(resolver.isPropagates(messageProcessorNode));
  }

  @Test
  public void testIsSequential() {
    // isSequential reports false, matching every child receiving the same input.
    assertFalse(resolver.isSequential());
  }
}
