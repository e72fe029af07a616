/*
 * Tests the batch aggregator resolver, which is built from two component identifiers, and its
 * nested ScopeIn resolver. The ScopeIn test builds real event types, each holding one variable. It
 * stubs a single child whose typing turns the input type into an output type. It also stubs the
 * component model's parameter lookup and the metadata format label so that ScopeIn can read them.
 * It then asserts that ScopeIn returns something other than the child's output.
 */
package org.mule.datasense.impl.phases.typing.resolver.batch;

import static java.util.Collections.singletonList;
import static java.util.stream.Stream.of;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.VarDecl;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

/**
 * Plain JUnit runner, so mocks are created by hand in each method rather than injected.
 */
public class BatchAggregatorTypeResolverTest {

  private BatchAggregatorTypeResolver resolver;
  private ComponentIdentifier scopeInIdentifier;
  private ComponentIdentifier scopeOutIdentifier;
  private BatchAggregatorTypeResolver.ScopeIn scopeIn;

  @Before
  public void setUp() {
    scopeInIdentifier = mock(ComponentIdentifier.class);
    scopeOutIdentifier = mock(ComponentIdentifier.class);
    // The identifiers are unstubbed mocks, so the constructor test shows only that construction
    // accepts them.
    resolver = new BatchAggregatorTypeResolver(scopeInIdentifier, scopeOutIdentifier);
    scopeIn = new BatchAggregatorTypeResolver.ScopeIn();
  }

  @Test
  public void testConstructor() {
    assertNotNull(resolver);
  }

  @Test
  public void testIsPropagates() {
    MessageProcessorNode node = mock(MessageProcessorNode.class);
    assertTrue(resolver.isPropagates(node));
  }

  @Test
  public void testScopeInResolve() {
    MetadataType metadataType = mock(MetadataType.class);
    // The input and output types carry the same metadata type and differ only in the variable
    // name.
    EventType inputEventType = new EventType(singletonList(new VarDecl("input", metadataType)).stream());
    EventType outputEventType = new EventType(singletonList(new VarDecl("output", metadataType)).stream());
    MessageProcessorNode messageProcessorNode = mock(MessageProcessorNode.class);
    TypingMuleAstVisitor typingMuleAstVisitor = mock(TypingMuleAstVisitor.class);
    TypingMuleAstVisitorContext typingMuleAstVisitorContext = mock(TypingMuleAstVisitorContext.class);
    MessageProcessorNode childNode = mock(MessageProcessorNode.class);

    when(messageProcessorNode.getMessageProcessorNodes()).thenReturn(of(childNode));
    // The eq matcher on the input type means this stub fires only when ScopeIn hands the child the
    // unchanged input. Any other argument gets the mock's default answer.
    when(typingMuleAstVisitor.resolveType(eq(childNode), eq(inputEventType), eq(typingMuleAstVisitorContext)))
        .thenReturn(outputEventType);

    when(messageProcessorNode.getComponentModel()).thenReturn(mock(ComponentAst.class));
    ComponentParameterAst componentParameterAst = mock(ComponentParameterAst.class);
    // Any parameter name and namespace resolve to the same parameter, so every lookup reads as a
    // right-side value of true.
    when(messageProcessorNode.getComponentModel()
        .getParameter(anyString(), anyString())).thenReturn(componentParameterAst);
    when(componentParameterAst.getValue()).thenReturn(Either.right(true));
    // The format and its label are stubbed so code that reads the variable's metadata format gets
    // a present label instead of null from the mock.
    when(metadataType.getMetadataFormat()).thenReturn(mock(MetadataFormat.class));
    when(metadataType.getMetadataFormat().getLabel()).thenReturn(Optional.of("abc"));

    EventType result = scopeIn.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, typingMuleAstVisitorContext);
    assertNotEquals(outputEventType, result);
  }
}
