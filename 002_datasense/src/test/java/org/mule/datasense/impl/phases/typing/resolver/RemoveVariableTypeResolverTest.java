/*
 * Unit tests for RemoveVariableTypeResolver that stub a message processor node so its component
 * model returns a "variableName" parameter holding "testVar", then check the resolver's component
 * model type, the declared variable name, that it does not propagate, and that resolving annotates
 * the node with both a uses-type and a defines-type annotation.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

@RunWith(MockitoJUnitRunner.class)
public class RemoveVariableTypeResolverTest {

  private RemoveVariableTypeResolver resolver;

  @Mock
  private MessageProcessorNode messageProcessorNode;

  @Mock
  private ComponentAst componentModel;

  @Mock
  private ComponentParameterAst parameterAst;

  /**
   * The parameter value is a mocked Either so that getRight() can be stubbed to a plain String,
   * with no real left or right side built.
   */
  @Mock
  private Either<String, Object> parameterValue;

  @Mock
  private TypingMuleAstVisitor typingMuleAstVisitor;

  @Mock
  private TypingMuleAstVisitorContext visitorContext;

  @Before
  public void setup() {
    resolver = new RemoveVariableTypeResolver();

    when(messageProcessorNode.getComponentModel()).thenReturn(componentModel);
    // The parameter is looked up by the group "General" and the name "variableName"; a lookup with
    // any other pair gets Mockito's default null.
    when(componentModel.getParameter("General", "variableName")).thenReturn(parameterAst);
    when(parameterAst.getValue()).thenReturn(parameterValue);
    when(parameterValue.getRight()).thenReturn("testVar");
  }

  @Test
  public void testGetComponentModelType() {
    Optional<ComponentModelType> componentModelType = resolver.getComponentModelType();
    assertTrue(componentModelType.isPresent());
    assertEquals(ComponentModelType.MESSAGE_PROCESSOR_NODE, componentModelType.get());
  }

  @Test
  public void testGetVarDeclName() {
    // The expected "testVar" comes only from the stubbed chain of node, component model,
    // parameter, value and getRight().
    Optional<String> varName = resolver.getVarDeclName(messageProcessorNode);
    assertTrue(varName.isPresent());
    assertEquals("testVar", varName.get());
  }

  @Test
  public void testIsPropagates() {
    assertFalse(resolver.isPropagates(messageProcessorNode));
  }

  @Test
  public void testResolve() {
    EventType inputEventType = new EventType();
    EventType result =
        resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, visitorContext);

    assertNotNull(result);

    // Each verify expects exactly one annotate call with an annotation of that class, so a second
    // annotation of the same type fails the test.
    verify(messageProcessorNode).annotate(any(UsesTypeAnnotation.class));
    verify(messageProcessorNode).annotate(any(DefinesTypeAnnotation.class));
  }

}
