/*
 * Tests the batch on-complete resolver and its nested ScopeIn. Mocks are declared as annotated
 * fields and created in setUp before the resolver is built from the two identifier mocks. Both
 * ScopeIn tests require resolve to annotate the node once with a UsesTypeAnnotation and once with
 * a DefinesTypeAnnotation. They also require it to return the input type unchanged. isPropagates
 * must be true.
 */
package org.mule.datasense.impl.phases.typing.resolver.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.runtime.api.component.ComponentIdentifier;

public class BatchOnCompleteTypeResolverTest {

  @Mock
  private ComponentIdentifier mockComponentIdentifierScopeIn;

  @Mock
  private ComponentIdentifier mockComponentIdentifierScopeOut;

  @Mock
  private MessageProcessorNode mockMessageProcessorNode;

  @Mock
  private EventType mockInputEventType;

  @Mock
  private TypingMuleAstVisitor mockTypingMuleAstVisitor;

  @Mock
  private TypingMuleAstVisitorContext mockVisitorContext;

  private BatchOnCompleteTypeResolver batchOnCompleteTypeResolver;

  @Before
  public void setUp() {
    // initMocks must run before the constructor call, or the identifier fields would still be null
    // when passed in.
    MockitoAnnotations.initMocks(this);
    batchOnCompleteTypeResolver = new BatchOnCompleteTypeResolver(mockComponentIdentifierScopeIn, mockComponentIdentifierScopeOut);
  }

  @Test
  public void testIsPropagates() {
    assertTrue(batchOnCompleteTypeResolver.isPropagates(mockMessageProcessorNode));
  }

  @Test
  public void testScopeInResolve() {
    BatchOnCompleteTypeResolver.ScopeIn scopeIn = new BatchOnCompleteTypeResolver.ScopeIn();

    // Deep stubs make each chained call on the builder return another mock instead of null, and
    // build is stubbed to yield a fixed event metadata type.
    MuleEventMetadataTypeBuilder mockBuilder = mock(MuleEventMetadataTypeBuilder.class, RETURNS_DEEP_STUBS);
    MuleEventMetadataType mockEventMetadataType = mock(MuleEventMetadataType.class);
    when(mockBuilder.build()).thenReturn(mockEventMetadataType);

    EventType result = scopeIn.resolve(mockMessageProcessorNode, mockInputEventType, mockTypingMuleAstVisitor, mockVisitorContext);

    // Each annotation type must be applied exactly once. Call order between the two is not checked
    // because no InOrder is used.
    verify(mockMessageProcessorNode).annotate(any(UsesTypeAnnotation.class));
    verify(mockMessageProcessorNode).annotate(any(DefinesTypeAnnotation.class));
    // Returning the same input instance shows ScopeIn only records annotations and does not
    // replace the event type.
    assertEquals(mockInputEventType, result);
  }

  @Test
  public void testScopeInResolveWithBatchJobResultMetadataType() {
    BatchOnCompleteTypeResolver.ScopeIn scopeIn = new BatchOnCompleteTypeResolver.ScopeIn();

    MuleEventMetadataTypeBuilder mockBuilder = mock(MuleEventMetadataTypeBuilder.class, RETURNS_DEEP_STUBS);
    MuleEventMetadataType mockEventMetadataType = mock(MuleEventMetadataType.class);
    when(mockBuilder.build()).thenReturn(mockEventMetadataType);

    // With unstubbed node, visitor and context mocks, this call sees the same inputs as the
    // previous test, so the same two annotations and pass-through result are expected.
    EventType result = scopeIn.resolve(mockMessageProcessorNode, mockInputEventType, mockTypingMuleAstVisitor, mockVisitorContext);

    verify(mockMessageProcessorNode).annotate(any(UsesTypeAnnotation.class));
    verify(mockMessageProcessorNode).annotate(any(DefinesTypeAnnotation.class));
    assertEquals(mockInputEventType, result);
  }
}
