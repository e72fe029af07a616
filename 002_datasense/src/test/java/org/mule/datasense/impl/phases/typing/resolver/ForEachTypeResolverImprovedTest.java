/*
 * Unit tests for ForEachTypeResolver: its static helpers, its registration data, and the resolve
 * methods of the resolver and of its nested ForEachScopeIn. The helpers covered are batch-mode
 * detection and element-type extraction. setUp wires the node mock to a shared ComponentAst mock,
 * which individual tests stub further with parameters and a construct model. The resolve tests run
 * against mocked visitor state and check only that a result comes back and how many annotations
 * are attached.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.VarDecl;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.meta.model.construct.ConstructModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

public class ForEachTypeResolverImprovedTest {

  private ForEachTypeResolver resolver;
  private MessageProcessorNode messageProcessorNode;
  private ComponentAst componentModel;
  private TypingMuleAstVisitor typingMuleAstVisitor;
  private TypingMuleAstVisitorContext typingMuleAstVisitorContext;

  @Before
  public void setUp() {
    resolver = new ForEachTypeResolver();
    messageProcessorNode = mock(MessageProcessorNode.class);
    componentModel = mock(ComponentAst.class);
    typingMuleAstVisitor = mock(TypingMuleAstVisitor.class);
    typingMuleAstVisitorContext = mock(TypingMuleAstVisitorContext.class);
    // This ties the node to componentModel, so stubs placed on componentModel are what resolve
    // sees when it reads the node's component.
    when(messageProcessorNode.getComponentModel()).thenReturn(componentModel);
  }

  @Test
  public void testIsBatchMode() {
    ConstructModel constructModel = mock(ConstructModel.class);
    when(componentModel.getModel(ConstructModel.class)).thenReturn(Optional.of(constructModel));

    // This stubs the "batchSize" parameter under the empty group name; the next line calls
    // getParameter again and receives this same parameter mock, so its getValue stub takes effect.
    when(componentModel.getParameter("", "batchSize")).thenReturn(mock(ComponentParameterAst.class));
    when(componentModel.getParameter("", "batchSize").getValue()).thenReturn(Either.right(2));
    when(constructModel.getName()).thenReturn("constructModelName");

    // With construct name "constructModelName", a batch size of 2 is not treated as batch mode.
    assertFalse(ForEachTypeResolver.isBatchMode(componentModel));

    // Re-stubbing replaces the earlier value, so the second assertion sees a batch size of 1,
    // which also yields false.
    when(componentModel.getParameter("", "batchSize").getValue()).thenReturn(Either.right(1));
    assertFalse(ForEachTypeResolver.isBatchMode(componentModel));
  }


  @Test
  public void testBuildInnerPayloadType() {
    ArrayType arrayType = mock(ArrayType.class);
    MetadataType innerType = mock(MetadataType.class);
    when(arrayType.getType()).thenReturn(innerType);

    // For an array type the helper returns the array's element type.
    Optional<MetadataType> result = ForEachTypeResolver.buildInnerPayloadType(arrayType);
    assertTrue(result.isPresent());
    assertEquals(innerType, result.get());

    ObjectType objectType = mock(ObjectType.class);
    // An object type with an empty field list has no inner payload to extract, so the helper
    // returns empty.
    when(objectType.getFields()).thenReturn(Collections.emptyList());

    result = ForEachTypeResolver.buildInnerPayloadType(objectType);
    assertFalse(result.isPresent());
  }

  @Test
  public void testResolve() {
    EventType inputEventType = mock(EventType.class);

    // Nothing beyond setUp is stubbed, so this runs resolve on bare mocks.
    EventType outputEventType = resolver.resolve(messageProcessorNode, inputEventType,
                                                 typingMuleAstVisitor, typingMuleAstVisitorContext);
    assertNotNull(outputEventType);

    // Exactly one annotate call of any annotation type is expected.
    verify(messageProcessorNode, times(1)).annotate(any());
  }

  @Test
  public void testGetComponentModelType() {
    Optional<ComponentModelType> result = resolver.getComponentModelType();
    assertTrue(result.isPresent());
    assertEquals(ComponentModelType.MESSAGE_PROCESSOR_NODE, result.get());
  }

  @Test
  public void testGetParseProvider() {
    assertTrue(resolver.getParseProvider().isPresent());
  }

  @Test
  public void testIsScope() {
    assertTrue(resolver.isScope());
  }

  @Test
  public void testForEachScopeInResolve() {
    // This replaces setUp's componentModel with a fresh mock; the chained stubs below work because
    // getComponentModel now returns that same mock on every call.
    when(messageProcessorNode.getComponentModel()).thenReturn(mock(ComponentAst.class));
    // The collection expression is read from the "collection" parameter in the "General" group.
    when(messageProcessorNode.getComponentModel().getParameter("General", "collection"))
        .thenReturn(mock(ComponentParameterAst.class));
    when(messageProcessorNode.getComponentModel().getParameter("General", "collection").getValue())
        .thenReturn(Either.right(mock(MetadataType.class)));

    ForEachTypeResolver.ForEachScopeIn scopeIn = new ForEachTypeResolver.ForEachScopeIn();
    EventType inputEventType = mock(EventType.class);
    ExpressionLanguageMetadataService service = mock(ExpressionLanguageMetadataService.class);

    when(typingMuleAstVisitorContext.getExpressionLanguageMetadataService()).thenReturn(service);
    // Any expression passed to getOutputType yields a mock type, so the scope-in typing does not
    // depend on the expression text.
    when(service.getOutputType(any(), any(), any())).thenReturn(mock(MetadataType.class));
    // The input event holds a declaration under the "#payload#" key.
    when(inputEventType.get("#payload#")).thenReturn(Optional.of(mock(VarDecl.class)));

    EventType outputEventType = scopeIn.resolve(messageProcessorNode, inputEventType,
                                                typingMuleAstVisitor, typingMuleAstVisitorContext);
    assertNotNull(outputEventType);

    // Scope-in resolution is expected to annotate the node twice, unlike the single annotate call
    // in the outer resolve.
    verify(messageProcessorNode, times(2)).annotate(any());
  }

  @Test
  public void testGetComponentIdentifierForeachScopeIn() {
    assertNotNull(resolver.getComponentIdentifierForeachScopeIn());
  }
}
