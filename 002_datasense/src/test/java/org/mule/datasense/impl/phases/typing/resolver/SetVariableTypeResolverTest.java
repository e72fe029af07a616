/*
 * Tests SetVariableTypeResolver against a mocked component model whose parameters are wired in
 * setup. In the General group, variableName yields "testVar", and value yields "testValue" on the
 * right side of an Either whose left side is null. The builder-consumer test passes a mock
 * MuleEventExprBuilder to the returned consumer and checks that a variable is declared under that
 * name, so renaming the stubbed group or parameter breaks it. The Silent runner lets tests that
 * never touch these stubs pass without unused-stubbing errors.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.event.MuleEventExprBuilder;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

@RunWith(MockitoJUnitRunner.Silent.class)
public class SetVariableTypeResolverTest {

  private SetVariableTypeResolver resolver;

  @Mock
  private MessageProcessorNode messageProcessorNode;

  @Mock
  private ComponentAst componentModel;

  @Mock
  private ComponentParameterAst variableNameParam;

  @Mock
  private ComponentParameterAst valueParam;

  @Mock
  private Either<String, Object> variableNameValue;

  @Mock
  private Either<String, Object> valueParamValue;

  @Mock
  private TypingMuleAstVisitor typingMuleAstVisitor;

  @Mock
  private TypingMuleAstVisitorContext visitorContext;

  @Before
  public void setup() {
    resolver = new SetVariableTypeResolver();

    // Each link of the chain node → component model → parameter → Either → value is stubbed,
    // because an unstubbed mock returns null and the chain would stop there.
    when(messageProcessorNode.getComponentModel()).thenReturn(componentModel);
    when(componentModel.getParameter("General", "variableName")).thenReturn(variableNameParam);
    when(variableNameParam.getValue()).thenReturn(variableNameValue);
    when(variableNameValue.getRight()).thenReturn("testVar");

    when(componentModel.getParameter("General", "value")).thenReturn(valueParam);
    when(valueParam.getValue()).thenReturn(valueParamValue);
    // Left is null, and both getRight and getValue give "testValue", so the value is the same
    // whichever accessor is read.
    when(valueParamValue.getLeft()).thenReturn(null);
    when(valueParamValue.getRight()).thenReturn("testValue");
    when(valueParamValue.getValue()).thenReturn(Optional.of("testValue"));
  }

  @Test
  public void testGetComponentModelType() {
    Optional<ComponentModelType> componentModelType = resolver.getComponentModelType();
    assertTrue(componentModelType.isPresent());
    assertEquals(ComponentModelType.MESSAGE_PROCESSOR_NODE, componentModelType.get());
  }

  @Test
  public void testGetMuleEventExprBuilderConsumer() {
    // A real, empty EventType rather than a mock, so the consumer is built from a concrete input
    // type.
    EventType inputEventType = new EventType();
    Consumer<MuleEventExprBuilder> consumer =
        resolver.getMuleEventExprBuilderConsumer(messageProcessorNode, inputEventType, typingMuleAstVisitor, visitorContext);

    assertNotNull(consumer);

    MuleEventExprBuilder mockBuilder = mock(MuleEventExprBuilder.class);
    consumer.accept(mockBuilder);

    // Only the variable name is pinned; the second argument is matched by any().
    verify(mockBuilder).variable(eq("testVar"), any());
  }


  @Test
  public void testIsPropagates() {
    boolean result = resolver.isPropagates(messageProcessorNode);
    assertTrue(result);
  }
}
