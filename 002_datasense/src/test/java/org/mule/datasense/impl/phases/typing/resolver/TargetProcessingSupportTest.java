/*
 * Exercises TargetProcessingSupport.processTarget through three overloads. One takes a target, a
 * target value and a MIME type with a MuleEventMetadataType, one takes the same without the MIME
 * type, and one takes an EventType. setUp stubs the metadata type's variables, message type and
 * attributes, plus the context's expression-language service and type bindings, so these return
 * mocks or a one-entry binding set instead of defaults. Only the case with a null target and a
 * null MIME type compares the result with a value; the others require just a non-null type.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.datasense.impl.util.MessageCallbackFactory;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

public class TargetProcessingSupportTest {

  private TargetProcessingSupport targetProcessingSupport;
  private TypingMuleAstVisitorContext mockVisitorContext;
  private MessageCallbackFactory mockMessageCallbackFactory;
  private MuleEventMetadataType mockMuleEventMetadataType;
  private ExpressionLanguageMetadataService mockExpressionLanguageMetadataService;

  @Before
  public void setUp() {
    targetProcessingSupport = new TargetProcessingSupport();
    mockVisitorContext = mock(TypingMuleAstVisitorContext.class);
    mockMessageCallbackFactory = mock(MessageCallbackFactory.class);
    mockMuleEventMetadataType = mock(MuleEventMetadataType.class);
    mockExpressionLanguageMetadataService = mock(ExpressionLanguageMetadataService.class);

    when(mockVisitorContext.getExpressionLanguageMetadataService()).thenReturn(mockExpressionLanguageMetadataService);

    when(mockMuleEventMetadataType.getVariables()).thenReturn(mock(ObjectType.class));
    when(mockMuleEventMetadataType.getMessageType()).thenReturn(mock(MessageMetadataType.class));
    // Works only after the stub above, which makes getMessageType() return the mocked
    // MessageMetadataType; this line stubs getAttributesType on that mock to give a present
    // Optional instead of the empty one Mockito returns by default.
    when(mockMuleEventMetadataType.getMessageType().getAttributesType())
        .thenReturn(Optional.of(mock(MetadataType.class)));

    // A real TypeBindings holding a single binding, named identifier1, to a mocked type.
    when(mockVisitorContext.getTypeBindings())
        .thenReturn(new TypeBindings.Builder().addBinding("identifier1", mock(MetadataType.class)).build());
  }

  @Test
  public void testProcessTargetWithNullTargetAndMimeType() {

    // With target, target value and MIME type all null, the result must equal what
    // TypeUtils.asEventType makes of the input metadata directly.
    EventType result =
        targetProcessingSupport.processTarget(null, null, null, mockMuleEventMetadataType, mockVisitorContext,
                                              mockMessageCallbackFactory);

    assertEquals(TypeUtils.asEventType(mockMuleEventMetadataType), result);
  }

  @Test
  public void testProcessTargetWithNullTarget() {
    EventType result =
        targetProcessingSupport.processTarget(null, null, "application/json", mockMuleEventMetadataType, mockVisitorContext,
                                              mockMessageCallbackFactory);

    assertNotNull(result);
  }

  @Test
  public void testProcessTargetWithTargetAndTargetValue() {

    // The five-argument overload, with no MIME type passed.
    EventType result = targetProcessingSupport.processTarget("myTarget", "myTargetValue", mockMuleEventMetadataType,
                                                             mockVisitorContext, mockMessageCallbackFactory);

    assertNotNull(result);
  }

  @Test
  public void testProcessTargetWithEventType() {
    EventType mockEventType = mock(EventType.class);

    // Same target arguments, but the input is an EventType mock, which selects the EventType
    // overload.
    EventType result =
        targetProcessingSupport.processTarget("myTarget", "myTargetValue", mockEventType, mockVisitorContext,
                                              mockMessageCallbackFactory);

    assertNotNull(result);
  }

  @Test
  public void testProcessTargetWithMimeType() {
    EventType result =
        targetProcessingSupport.processTarget("myTarget", "myTargetValue", "application/json", mockMuleEventMetadataType,
                                              mockVisitorContext, mockMessageCallbackFactory);

    assertNotNull(result);
  }

  @Test
  public void testProcessTargetWithAttributes() {

    EventType result =
        targetProcessingSupport.processTarget(null, null, "application/json", mockMuleEventMetadataType, mockVisitorContext,
                                              mockMessageCallbackFactory);

    assertNotNull(result);
  }
}
