/*
 * Checks SetDataTypeResolver through a private subclass that swaps its expression-builder hook for
 * one that only builds. The tests cover the component kind the resolver registers for, whether it
 * propagates, and that resolve returns a type. setUp must call initMocks before it constructs the
 * subclass, because the @Mock fields are handed to resolve by the tests. The resolve test stubs
 * the notification, location and expression-language service getters on the context and node, so
 * those calls yield mocks instead of Mockito's default null.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Optional;
import java.util.function.Consumer;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.impl.model.ast.AstNodeLocation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.event.MuleEventExpr;
import org.mule.datasense.impl.model.event.MuleEventExprBuilder;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

public class SetDataTypeResolverTest {

  @Mock
  private MessageProcessorNode messageProcessorNode;

  @Mock
  private EventType inputEventType;

  @Mock
  private TypingMuleAstVisitor typingMuleAstVisitor;

  @Mock
  private TypingMuleAstVisitorContext visitorContext;

  @Mock
  private MuleEventExpr muleEventExpr;

  @Mock
  private MuleEventMetadataType muleEventMetadataType;

  private SetDataTypeResolver setDataTypeResolver;

  @Before
  public void setUp() {
    // Fills every @Mock field in this class; without this call they stay null, because the class
    // runs without a Mockito runner.
    MockitoAnnotations.initMocks(this);
    setDataTypeResolver = new TestSetDataTypeResolver();
  }

  @Test
  public void testGetComponentModelType() {
    Optional<ComponentModelType> result = setDataTypeResolver.getComponentModelType();
    Assert.assertTrue(result.isPresent());
    Assert.assertEquals(ComponentModelType.MESSAGE_PROCESSOR_NODE, result.get());
  }

  @Test
  public void testResolve() {
    // Mocking necessary behavior
    EventType expectedEventType = mock(EventType.class);
    // Whatever arguments resolveType receives, the event-expression mock answers with the mocked
    // event metadata type.
    when(muleEventExpr.resolveType(any(), any())).thenReturn(muleEventMetadataType);
    when(visitorContext.getAstNotification()).thenReturn(mock(AstNotification.class));
    when(messageProcessorNode.getAstNodeLocation()).thenReturn(mock(AstNodeLocation.class));
    when(visitorContext.getExpressionLanguageMetadataService())
        .thenReturn(mock(ExpressionLanguageMetadataService.class));

    // Executing the resolve method
    EventType result = setDataTypeResolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor,
                                                   visitorContext);

    // Only a non-null result is asserted; the shape of the returned event type is not inspected.
    assertNotNull(result);
  }

  @Test
  public void testIsPropagates() {
    boolean result = setDataTypeResolver.isPropagates(messageProcessorNode);
    Assert.assertTrue(result);
  }

  /**
   * Non-static inner subclass whose only change is the protected builder hook; everything else is
   * inherited from SetDataTypeResolver unchanged.
   */
  private class TestSetDataTypeResolver extends SetDataTypeResolver {

    @Override
    protected Consumer<MuleEventExprBuilder> getMuleEventExprBuilderConsumer(MessageProcessorNode messageProcessorNode,
                                                                             EventType inputEventType,
                                                                             TypingMuleAstVisitor typingMuleAstVisitor,
                                                                             TypingMuleAstVisitorContext visitorContext) {
      // The returned consumer calls build() on the builder it is handed and adds nothing, so
      // resolve runs without the real hook reading any node parameters.
      return muleEventExprBuilder -> muleEventExprBuilder.build();
    }
  }
}
