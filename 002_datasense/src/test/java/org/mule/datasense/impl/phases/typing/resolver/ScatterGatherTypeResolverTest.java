/*
 * Unit tests for ScatterGatherTypeResolver built from hand-made Mockito mocks, with no runner. Two
 * resolve tests stub a node whose nested message processor nodes are each typed by the visitor,
 * and whose aggregation parameter yields either a right value or a left value. Each test asserts
 * only that a result comes back and that the node is annotated once with a uses-type and once with
 * a defines-type annotation. The remaining tests pin the resolver's fixed answers: the component
 * model type, not sequential, propagating, and scope.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.mule.datasense.impl.phases.builder.ComponentModelType.MESSAGE_PROCESSOR_NODE;

import java.util.Arrays;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.component.location.LocationPart;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

public class ScatterGatherTypeResolverTest {

  private ScatterGatherTypeResolver resolver;
  private MessageProcessorNode messageProcessorNode;
  private EventType inputEventType;
  private TypingMuleAstVisitor typingMuleAstVisitor;
  private TypingMuleAstVisitorContext typingMuleAstVisitorContext;

  @Before
  public void setUp() {
    resolver = new ScatterGatherTypeResolver();
    messageProcessorNode = mock(MessageProcessorNode.class);
    inputEventType = mock(EventType.class);
    typingMuleAstVisitor = mock(TypingMuleAstVisitor.class);
    typingMuleAstVisitorContext = mock(TypingMuleAstVisitorContext.class);
  }

  @Test
  public void testResolveWithCollectList() {
    ComponentAst componentAst = mock(ComponentAst.class);
    when(messageProcessorNode.getComponentModel()).thenReturn(componentAst);
    ComponentParameterAst componentParameterAst = mock(ComponentParameterAst.class);
    // Only the exact pair "Aggregation"/"collectList" is stubbed here; any other parameter lookup
    // on this component returns null.
    when(componentAst.getParameter("Aggregation", "collectList")).thenReturn(componentParameterAst);

    MessageProcessorNode nestedNode1 = mock(MessageProcessorNode.class);
    MessageProcessorNode nestedNode2 = mock(MessageProcessorNode.class);
    // The stubbed Stream is a single instance, so it can be traversed once; a second call to
    // getMessageProcessorNodes() within one resolve returns the same, already consumed stream.
    when(messageProcessorNode.getMessageProcessorNodes()).thenReturn(Arrays.asList(nestedNode1, nestedNode2).stream());

    EventType nestedEventType1 = mock(EventType.class);
    EventType nestedEventType2 = mock(EventType.class);
    // Both nested nodes are typed from the same input event type and context; each gets its own
    // mocked result, so the two route results stay distinct objects.
    when(typingMuleAstVisitor.resolveType(nestedNode1, inputEventType, typingMuleAstVisitorContext))
        .thenReturn(nestedEventType1);
    when(typingMuleAstVisitor.resolveType(nestedNode2, inputEventType, typingMuleAstVisitorContext))
        .thenReturn(nestedEventType2);

    MessageMetadataType messageMetadataType1 = mock(MessageMetadataType.class);
    MessageMetadataType messageMetadataType2 = mock(MessageMetadataType.class);
    // The parameter value is a right side holding 1, set up as the collect-list case of this test.
    when(componentParameterAst.getValue()).thenReturn(Either.right(1));

    MetadataType payloadType1 = mock(MetadataType.class);
    MetadataType payloadType2 = mock(MetadataType.class);
    // These payload stubs sit on MessageMetadataType mocks that none of the other stubs return, so
    // resolve never reaches them through the shown setup.
    when(messageMetadataType1.getPayloadType()).thenReturn(Optional.of(payloadType1));
    when(messageMetadataType2.getPayloadType()).thenReturn(Optional.of(payloadType2));

    EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, typingMuleAstVisitorContext);
    assertNotNull(result);
    verify(messageProcessorNode).annotate(any(UsesTypeAnnotation.class));
    verify(messageProcessorNode).annotate(any(DefinesTypeAnnotation.class));
  }

  @Test
  public void testResolveWithCollectMap() {
    ComponentAst componentAst = mock(ComponentAst.class);
    when(messageProcessorNode.getComponentModel()).thenReturn(componentAst);
    ComponentParameterAst componentParameterAst = mock(ComponentParameterAst.class);
    // Any group and name pair returns the same parameter mock here, unlike the exact lookup in the
    // list test.
    when(componentAst.getParameter(anyString(), anyString())).thenReturn(componentParameterAst);

    MessageProcessorNode nestedNode = mock(MessageProcessorNode.class);
    when(messageProcessorNode.getMessageProcessorNodes()).thenReturn(Arrays.asList(nestedNode).stream());

    EventType nestedEventType = mock(EventType.class);
    when(typingMuleAstVisitor.resolveType(nestedNode, inputEventType, typingMuleAstVisitorContext))
        .thenReturn(nestedEventType);

    ComponentLocation componentLocation = mock(ComponentLocation.class);
    // The nested node reuses the parent's component mock, so its location, with a single part
    // whose path is "testRoute", is the same one the parent reports.
    when(nestedNode.getComponentModel()).thenReturn(componentAst);
    when(componentAst.getLocation()).thenReturn(componentLocation);
    LocationPart locationPart = mock(LocationPart.class);
    when(componentLocation.getParts()).thenReturn(Arrays.asList(locationPart));
    when(locationPart.getPartPath()).thenReturn("testRoute");

    // Here the value is a left side holding the string "help", which is the other branch from the
    // right-side value in the list test.
    when(componentParameterAst.getValue()).thenReturn(Either.left("help"));

    MessageMetadataType messageMetadataType = mock(MessageMetadataType.class);
    MetadataType payloadType = mock(MetadataType.class);
    when(messageMetadataType.getPayloadType()).thenReturn(Optional.of(payloadType));

    // Resolving with one route only checks for a non-null result and the two annotations, not the
    // shape of the combined type.
    EventType result = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, typingMuleAstVisitorContext);
    assertNotNull(result);
    verify(messageProcessorNode).annotate(any(UsesTypeAnnotation.class));
    verify(messageProcessorNode).annotate(any(DefinesTypeAnnotation.class));
  }

  @Test
  public void testGetComponentModelType() {
    Optional<ComponentModelType> result = resolver.getComponentModelType();
    assertTrue(result.isPresent());
    assertEquals(MESSAGE_PROCESSOR_NODE, result.get());
  }

  @Test
  public void testIsSequential() {
    // The resolver reports false here, in contrast to the true answers for propagation and scope
    // below.
    assertFalse(resolver.isSequential());
  }

  @Test
  public void testIsPropagates() {
    assertTrue(resolver.isPropagates(messageProcessorNode));
  }

  @Test
  public void testIsScope() {
    assertTrue(resolver.isScope());
  }
}
