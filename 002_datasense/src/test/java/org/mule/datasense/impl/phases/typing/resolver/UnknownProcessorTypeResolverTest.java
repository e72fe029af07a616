/*
 * Tests UnknownProcessorTypeResolver, which needs only the node's component model stubbed. Besides
 * the registered component kind and propagation, the resolve case expects a non-null type that is
 * a different object from the input. It also expects exactly one UsesTypeAnnotation and one
 * DefinesTypeAnnotation to be applied to the node.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.runtime.ast.api.ComponentAst;

@RunWith(MockitoJUnitRunner.Silent.class)
public class UnknownProcessorTypeResolverTest {

  private UnknownProcessorTypeResolver resolver;

  @Mock
  private MessageProcessorNode messageProcessorNode;

  @Mock
  private ComponentAst componentModel;

  @Mock
  private TypingMuleAstVisitor typingMuleAstVisitor;

  @Mock
  private TypingMuleAstVisitorContext visitorContext;

  @Before
  public void setup() {
    resolver = new UnknownProcessorTypeResolver();

    // This is the only stub in setup; the Silent runner keeps tests that never read it from
    // failing on an unused stub.
    when(messageProcessorNode.getComponentModel()).thenReturn(componentModel);
  }

  @Test
  public void testGetComponentModelType() {
    Optional<ComponentModelType> componentModelType = resolver.getComponentModelType();
    assertTrue(componentModelType.isPresent());
    assertEquals(ComponentModelType.MESSAGE_PROCESSOR_NODE, componentModelType.get());
  }

  @Test
  public void testIsPropagates() {
    boolean result = resolver.isPropagates(messageProcessorNode);
    assertTrue(result);
  }

  @Test
  public void testResolve() {
    EventType inputEventType = new EventType();
    EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, visitorContext);

    assertNotNull(result);
    // A reference comparison, so resolve must return a new EventType object rather than hand the
    // input back.
    assertTrue(result != inputEventType);
    verify(messageProcessorNode).annotate(any(UsesTypeAnnotation.class));
    verify(messageProcessorNode).annotate(any(DefinesTypeAnnotation.class));
  }
}
