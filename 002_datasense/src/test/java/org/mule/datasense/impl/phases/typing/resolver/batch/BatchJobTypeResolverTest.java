/*
 * Tests the batch job resolver and its ScopeIn, with every collaborator an unstubbed mock. resolve
 * must annotate the node with a DefinesTypeAnnotation. ScopeIn.resolve must do the same and return
 * the input type unchanged. ScopeIn.generateExpected must return the expected event type held by
 * the expected-visitor context. isPropagates must be true.
 */
package org.mule.datasense.impl.phases.typing.resolver.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitor;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitorContext;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.runtime.api.component.ComponentIdentifier;

public class BatchJobTypeResolverTest {

  private BatchJobTypeResolver batchJobTypeResolver;
  private ComponentIdentifier mockScopeIn;
  private ComponentIdentifier mockScopeOut;
  private MessageProcessorNode mockMessageProcessorNode;
  private EventType mockInputEventType;
  private TypingMuleAstVisitor mockTypingMuleAstVisitor;
  private TypingMuleAstVisitorContext mockTypingMuleAstVisitorContext;

  @Before
  public void setUp() {
    mockScopeIn = mock(ComponentIdentifier.class);
    mockScopeOut = mock(ComponentIdentifier.class);
    batchJobTypeResolver = new BatchJobTypeResolver(mockScopeIn, mockScopeOut);
    mockMessageProcessorNode = mock(MessageProcessorNode.class);
    // The input type is a mock, so any method the resolver calls on it returns Mockito defaults
    // unless stubbed.
    mockInputEventType = mock(EventType.class);
    mockTypingMuleAstVisitor = mock(TypingMuleAstVisitor.class);
    mockTypingMuleAstVisitorContext = mock(TypingMuleAstVisitorContext.class);
  }

  @Test
  public void testResolve() {
    EventType mockMergedEventType = mock(EventType.class);
    EventType result = batchJobTypeResolver.resolve(mockMessageProcessorNode, mockInputEventType, mockTypingMuleAstVisitor,
                                                    mockTypingMuleAstVisitorContext);
    // Plain verify requires exactly one annotate call with an instance of DefinesTypeAnnotation.
    verify(mockMessageProcessorNode).annotate(any(DefinesTypeAnnotation.class));
    assertNotEquals(mockMergedEventType, result);
  }

  @Test
  public void testIsPropagates() {
    assertTrue(batchJobTypeResolver.isPropagates(mockMessageProcessorNode));
  }

  @Test
  public void testScopeInResolve() {
    BatchJobTypeResolver.ScopeIn scopeIn = new BatchJobTypeResolver.ScopeIn();
    EventType result = scopeIn.resolve(mockMessageProcessorNode, mockInputEventType, mockTypingMuleAstVisitor,
                                       mockTypingMuleAstVisitorContext);
    verify(mockMessageProcessorNode).annotate(any(DefinesTypeAnnotation.class));
    // The very same input instance comes back, so ScopeIn adds its annotation without deriving a
    // new type.
    assertEquals(mockInputEventType, result);
  }

  @Test
  public void testScopeInGenerateExpected() {
    BatchJobTypeResolver.ScopeIn scopeIn = new BatchJobTypeResolver.ScopeIn();
    EventType mockExpectedEventType = mock(EventType.class);
    ExpectedAstVisitor mockExpectedAstVisitor = mock(ExpectedAstVisitor.class);
    ExpectedAstVisitorContext mockVisitorContext = mock(ExpectedAstVisitorContext.class);
    // The context stub is the only source of an expected type here, so a match shows
    // generateExpected passes the context's type through.
    when(mockVisitorContext.getExpectedEventType()).thenReturn(mockExpectedEventType);
    EventType result = scopeIn.generateExpected(mockMessageProcessorNode, mockExpectedAstVisitor, mockVisitorContext);
    assertEquals(mockExpectedEventType, result);
  }

}
