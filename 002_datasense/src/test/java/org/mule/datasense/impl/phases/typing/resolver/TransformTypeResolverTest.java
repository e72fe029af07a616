/*
 * Tests TransformTypeResolver with plain mock() collaborators created fresh before each test. The
 * main case gives the node no MuleEventExprAnnotation and stubs the context's notification and
 * expression-language service getters and the node's location. It then expects resolve to return a
 * type and to annotate the node once with a UsesTypeAnnotation and once with a
 * DefinesTypeAnnotation. The other two cases check the registered component kind and that the
 * resolver propagates.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.MuleEventExprAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.AstNodeLocation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

public class TransformTypeResolverTest {

  private TransformTypeResolver resolver;
  private MessageProcessorNode messageProcessorNode;
  private EventType inputEventType;
  private TypingMuleAstVisitor typingMuleAstVisitor;
  private TypingMuleAstVisitorContext visitorContext;

  @Before
  public void setUp() {
    resolver = new TransformTypeResolver();
    messageProcessorNode = mock(MessageProcessorNode.class);
    inputEventType = mock(EventType.class);
    typingMuleAstVisitor = mock(TypingMuleAstVisitor.class);
    visitorContext = mock(TypingMuleAstVisitorContext.class);
  }

  @Test
  public void testGetComponentModelType() {
    Optional<ComponentModelType> result = resolver.getComponentModelType();
    assertTrue(result.isPresent());
    assertEquals(ComponentModelType.MESSAGE_PROCESSOR_NODE, result.get());
  }


  @Test
  public void testResolveWithoutMuleEventExprAnnotation() {
    // An empty Optional means resolve finds no event-expression annotation on the node.
    when(messageProcessorNode.getAnnotation(MuleEventExprAnnotation.class)).thenReturn(Optional.empty());
    when(visitorContext.getAstNotification()).thenReturn(mock(AstNotification.class));
    when(messageProcessorNode.getAstNodeLocation()).thenReturn(mock(AstNodeLocation.class));
    when(visitorContext.getExpressionLanguageMetadataService())
        .thenReturn(mock(ExpressionLanguageMetadataService.class));

    EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, visitorContext);

    assertNotNull(result);
    // verify without times() means exactly one call, so each annotation type must be applied once.
    verify(messageProcessorNode).annotate(any(UsesTypeAnnotation.class));
    verify(messageProcessorNode).annotate(any(DefinesTypeAnnotation.class));
  }

  @Test
  public void testIsPropagates() {
    boolean result = resolver.isPropagates(messageProcessorNode);
    assertTrue(result);
  }
}
