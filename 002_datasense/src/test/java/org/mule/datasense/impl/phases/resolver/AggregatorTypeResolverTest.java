/*
 * Unit tests for AggregatorTypeResolver that call its public methods directly and reach its
 * non-public methods through reflection. A fresh resolver and unstubbed Mockito mocks are built
 * before every test. Most tests pass these mocks in as they are and check only a non-null result
 * or a fixed boolean. Only the content-parameter test stubs the node's component model first.
 */
package org.mule.datasense.impl.phases.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.AggregatorTypeResolver;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

public class AggregatorTypeResolverTest {

  private AggregatorTypeResolver resolver;
  private MessageProcessorNode messageProcessorNode;
  private EventType inputEventType;
  private TypingMuleAstVisitor typingMuleAstVisitor;
  private TypingMuleAstVisitorContext typingMuleAstVisitorContext;

  /**
   * Runs before each test, so no stubbing carries over between tests. Unstubbed mock methods
   * return Mockito defaults, such as null for most object types and false for booleans.
   */
  @Before
  public void setUp() {
    resolver = new AggregatorTypeResolver();
    messageProcessorNode = mock(MessageProcessorNode.class);
    inputEventType = mock(EventType.class);
    typingMuleAstVisitor = mock(TypingMuleAstVisitor.class);
    typingMuleAstVisitorContext = mock(TypingMuleAstVisitorContext.class);
  }

  @Test
  public void testGetComponentModelType() {
    Optional<ComponentModelType> result = resolver.getComponentModelType();
    assertTrue(result.isPresent());
    assertEquals(ComponentModelType.MESSAGE_PROCESSOR_NODE, result.get());
  }

  @Test
  public void testAggregatorAttributesType() {
    MetadataType result = AggregatorTypeResolver.aggregatorAttributesType();
    assertNotNull(result);
  }

  @Test
  public void testResolve() throws InvocationTargetException, IllegalAccessException, NoSuchMethodException {
    // getDeclaredMethod finds only methods declared on AggregatorTypeResolver itself, with these
    // exact parameter types. A renamed or re-typed method fails here with NoSuchMethodException,
    // not at compile time.
    Method method = AggregatorTypeResolver.class.getDeclaredMethod("resolve", MessageProcessorNode.class, EventType.class, TypingMuleAstVisitor.class, TypingMuleAstVisitorContext.class);
    // Needed because the target is not public; without it invoke throws IllegalAccessException.
    method.setAccessible(true);

    // All four arguments are unstubbed mocks, so this checks only that resolve returns some
    // EventType. Any exception raised inside resolve arrives wrapped in InvocationTargetException.
    EventType result = (EventType) method.invoke(resolver, messageProcessorNode, inputEventType, typingMuleAstVisitor, typingMuleAstVisitorContext);
    assertNotNull(result);
  }

  @Test
  public void testIsPropagates() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    Method method = AggregatorTypeResolver.class.getDeclaredMethod("isPropagates", MessageProcessorNode.class);
    method.setAccessible(true);

    // invoke returns a boxed Boolean, and the cast unboxes it. A null return would throw here.
    boolean result = (boolean) method.invoke(resolver, messageProcessorNode);
    assertTrue(result);
  }

  @Test
  public void testIsSequential() throws InvocationTargetException, IllegalAccessException, NoSuchMethodException {
    Method method = AggregatorTypeResolver.class.getDeclaredMethod("isSequential");
    method.setAccessible(true);

    boolean result = (boolean) method.invoke(resolver);
    assertFalse(result);
  }

  @Test
  public void testGetContentParameterValue() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    // This stub must come first: the next line calls getComponentModel() on the node, which then
    // returns this mock ComponentAst, so getParameter is stubbed on that mock.
    when(messageProcessorNode.getComponentModel()).thenReturn(mock(ComponentAst.class));
    when(messageProcessorNode.getComponentModel().getParameter("Aggregator config", "content"))
        .thenReturn(mock(ComponentParameterAst.class));
    Method method = AggregatorTypeResolver.class.getDeclaredMethod("getContentParameterValue", MessageProcessorNode.class);
    method.setAccessible(true);

    Either<String, String> result = (Either<String, String>) method.invoke(resolver, messageProcessorNode);
    // The returned ComponentParameterAst is an unstubbed mock, so its methods give Mockito
    // defaults. With that input the method is expected to return null.
    assertNull(result);
  }

}
