/*
 * Unit tests for the foreach type resolver, built entirely on Mockito mocks of the AST node, its
 * component model, the typing visitor and its context. setUp makes the node's getComponentModel
 * return the shared component mock. Most tests then stub parameter lookups on that mock to feed
 * the resolver a collection expression or a numeric value. Static helpers for batch-mode
 * detection, inner payload typing, collection expression lookup and inner event building are
 * called directly. resolve and the scope flags go through a fresh resolver, and scope entry goes
 * through its nested resolver. Most tests only check presence or non-null results, plus annotation
 * calls on the node.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.VarDecl;
import org.mule.datasense.impl.phases.builder.AstNodeBuilder;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.builder.MessageProcessorNodeBuilder;
import org.mule.datasense.impl.phases.builder.MuleAstParseProvider;
import org.mule.datasense.impl.phases.builder.MuleAstParserContext;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitor;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitorContext;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultAnyType;
import org.mule.metadata.api.model.impl.DefaultArrayType;
import org.mule.metadata.api.model.impl.DefaultObjectType;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.meta.model.construct.ConstructModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

public class ForEachTypeResolverTest
{

    private ForEachTypeResolver resolver;
    private MessageProcessorNode messageProcessorNode;
    private ComponentAst componentModel;

    private TypingMuleAstVisitor typingMuleAstVisitor;
    private TypingMuleAstVisitorContext typingMuleAstVisitorContext;

    /**
     * Nested resolver of ForEachTypeResolver, created directly in setUp and exercised only by
     * testResolveInner.
     */
    private ForEachTypeResolver.ForEachScopeIn scopeIn;

    @Before
    public void setUp()
    {
        resolver = new ForEachTypeResolver();
        scopeIn = new ForEachTypeResolver.ForEachScopeIn();
        messageProcessorNode = mock(MessageProcessorNode.class);
        componentModel = mock(ComponentAst.class);
        typingMuleAstVisitor = mock(TypingMuleAstVisitor.class);
        typingMuleAstVisitorContext = mock(TypingMuleAstVisitorContext.class);
        // Tests reach the component model through the node, so this stub makes later when(...)
        // calls on messageProcessorNode.getComponentModel().getParameter(...) stub the shared
        // componentModel mock itself.
        when(messageProcessorNode.getComponentModel()).thenReturn(componentModel);
    }

    @Test
    public void testIsBatchModeFalse()
    {
        // Every call on the unstubbed component mock returns Mockito defaults: an empty Optional
        // for model lookups and null for parameters. The test expects that bare model not to be
        // read as batch mode.
        boolean result = ForEachTypeResolver.isBatchMode(componentModel);
        assertFalse("Batch mode should be enabled when batchSize > 1", result);
    }

    @Test
    public void testIsBatchMode_GreaterThanOne()
    {
        ParameterizedModel constructModelMock = mock(ParameterizedModel.class);
        ComponentParameterAst parameterModelMock = mock(ComponentParameterAst.class);
        ConstructModel constructModel = mock(ConstructModel.class);
        // Both model lookups, ParameterizedModel and ConstructModel, are stubbed with the name
        // foreach, and any parameter lookup yields the right-hand value 2. The resolver therefore
        // sees a foreach construct with a value above one whichever lookup it uses.
        when(componentModel.getModel(ParameterizedModel.class)).thenReturn(Optional.of(constructModelMock));
        when(constructModelMock.getName()).thenReturn("foreach");
        when(componentModel.getParameter(Mockito.anyString(), Mockito.anyString())).thenReturn(parameterModelMock);
        when(parameterModelMock.getValue()).thenReturn(Either.right(2));
        when(componentModel.getModel(ConstructModel.class)).thenReturn(Optional.of(constructModel));
        when(constructModel.getName()).thenReturn("foreach");
        when(constructModelMock.getName()).thenReturn("foreach");

        boolean result = ForEachTypeResolver.isBatchMode(componentModel);
        assertTrue(result);
    }

    @Test
    public void testBuildInnerPayloadType()
    {
        DefaultArrayType arrayType = mock(DefaultArrayType.class);
        // An array mock whose element type is itself a mock; the helper is expected to yield an
        // inner type for it.
        when(arrayType.getType()).thenReturn(mock(org.mule.metadata.api.model.MetadataType.class));

        Optional<MetadataType> result = ForEachTypeResolver.buildInnerPayloadType(arrayType);
        assertTrue(result.isPresent());
    }

    @Test
    public void testBuildInnerPayloadType_AnyType()
    {
        DefaultAnyType anyType = mock(DefaultAnyType.class);
        // A mocked any type carries no element or field information, and the helper is expected to
        // return an empty result.
        Optional<MetadataType> result = ForEachTypeResolver.buildInnerPayloadType(anyType);
        assertFalse(result.isPresent());
    }

    @Test
    public void testBuildInnerPayloadType_ObjectType_Empty()
    {
        DefaultObjectType objectType = mock(DefaultObjectType.class);
        // getFields on the unstubbed mock returns Mockito's empty collection, so an object with no
        // fields is expected to yield no inner type.
        Optional<MetadataType> result = ForEachTypeResolver.buildInnerPayloadType(objectType);
        assertFalse(result.isPresent());
    }

    @Test
    public void testBuildInnerPayloadType_ObjectType_Size1()
    {
        DefaultObjectType objectType = mock(DefaultObjectType.class);
        ObjectFieldType fieldType = mock(ObjectFieldType.class);
        ObjectFieldType fieldType1 = mock(ObjectFieldType.class);
        when(fieldType.getValue()).thenReturn(mock(org.mule.metadata.api.model.MetadataType.class));
        when(fieldType1.getValue()).thenReturn(mock(org.mule.metadata.api.model.MetadataType.class));
        // Two fields, each with a mocked value type, are enough for the helper to return a present
        // inner type.
        when(objectType.getFields()).thenReturn(Arrays.asList(fieldType, fieldType1));

        Optional<MetadataType> result = ForEachTypeResolver.buildInnerPayloadType(objectType);
        assertTrue(result.isPresent());
    }

    @Test
    public void testGetCollectionExpression()
    {

        ComponentParameterAst componentParameterAst = mock(ComponentParameterAst.class);
        // setUp made getComponentModel return componentModel, so this chained stub sets
        // getParameter on that shared mock. It matches any first argument but only the parameter
        // named collection.
        when(messageProcessorNode.getComponentModel()
                .getParameter(Mockito.anyString(),
                        Mockito.eq("collection")))
                .thenReturn(componentParameterAst);
        when(componentParameterAst.getValue()).thenReturn(mock(Either.class));

        // The first argument is only the assertion message. The check is that a non-null
        // expression comes back when the parameter value is an opaque Either mock.
        assertNotNull("payload", ForEachTypeResolver.getCollectionExpression(messageProcessorNode));
    }

    @Test
    public void testResolve()
    {
        EventType inputEventType = mock(EventType.class);
        // All collaborators are unstubbed mocks, so this checks that resolve still returns an
        // event type. verify without a count also requires exactly one annotate call on the node.
        EventType outputEventType = resolver.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, typingMuleAstVisitorContext);
        assertNotNull(outputEventType);
        verify(messageProcessorNode).annotate(any());
    }

    @Test
    public void testGetComponentModelType()
    {
        assertTrue(resolver.getComponentModelType().isPresent());
    }

    @Test
    public void testGetParseProvider()
    {
        // get() throws NoSuchElementException when no provider is returned, so the test fails at
        // that point in that case.
        Optional<MuleAstParseProvider> optional = resolver.getParseProvider();

        ComponentIdentifier componentIdentifier = mock(ComponentIdentifier.class);
        List<MessageProcessorNodeBuilder> messageProcessorNodeBuilders = new ArrayList<>();
        MuleAstParserContext muleAstParserContext = mock(MuleAstParserContext.class);
        // Parsing with an empty child builder list and a mocked identifier and parser context must
        // still produce a builder.
        Optional<AstNodeBuilder> astParseProvider = optional.get().parse(componentIdentifier, componentModel,
                ComponentModelType.MESSAGE_PROCESSOR_NODE, messageProcessorNodeBuilders,
                muleAstParserContext);

        assertNotNull(astParseProvider.get());
    }

    @Test
    public void testIsScope()
    {
        assertTrue(resolver.isScope());
    }

    @Test
    public void testBuildInnerEventType()
    {
        EventType eventType = mock(EventType.class);
        Either<String, Object> either = mock(Either.class);
        ComponentParameterAst componentParameterAst = mock(ComponentParameterAst.class);
        when(messageProcessorNode.getComponentModel()
                .getParameter(Mockito.anyString(),
                        Mockito.eq("collection")))
                .thenReturn(componentParameterAst);
        when(componentParameterAst.getValue()).thenReturn(either);
        // mapLeft is stubbed so that mapping the left side of the collection value yields another
        // Either mock. The context also supplies mocked type bindings and a mocked expression
        // language service for the helper.
        when(either.mapLeft(Mockito.any())).thenReturn(mock(Either.class));
        when(typingMuleAstVisitorContext.getTypeBindings()).thenReturn(mock(TypeBindings.class));
        when(typingMuleAstVisitorContext.getExpressionLanguageMetadataService())
                .thenReturn(mock(ExpressionLanguageMetadataService.class));

        // The last argument is passed in as the counter variable name; only a non-null result is
        // checked.
        assertNotNull(ForEachTypeResolver.buildInnerEventType(messageProcessorNode, eventType, typingMuleAstVisitorContext, "defaultCounterVariableName"));
    }

    @Test
    public void testResolveExpectedInputEventType()
    {
        EventType eventType = mock(EventType.class);
        ExpectedAstVisitor expectedAstVisitor = mock(ExpectedAstVisitor.class);
        ExpectedAstVisitorContext visitorContext = mock(ExpectedAstVisitorContext.class);
        ComponentParameterAst parameterModelMock = mock(ComponentParameterAst.class);

        VarDecl varDecl = mock(VarDecl.class);
        // Stubs the payload and attributes entries under these keys so that each returns a mocked
        // declaration.
        when(eventType.get("#payload#")).thenReturn(Optional.of(varDecl));

        VarDecl varDeclAttr = mock(VarDecl.class);
        when(eventType.get("#attributes#")).thenReturn(Optional.of(varDeclAttr));
        when(componentModel.getParameter(Mockito.anyString(), Mockito.anyString())).thenReturn(parameterModelMock);
        // Any parameter read from the component model yields the left value payload.
        when(parameterModelMock.getValue()).thenReturn(Either.left("payload"));

        resolver.resolveExpectedInputEventType(eventType, messageProcessorNode, expectedAstVisitor, visitorContext);
        // This assertion re-reads the stub above rather than any resolver output, so the test in
        // effect checks that resolveExpectedInputEventType completes without throwing.
        assertNotNull(componentModel.getParameter("A", "B"));

    }

    @Test
    public void testResolveInner()
    {

        ComponentParameterAst componentParameterAst = mock(ComponentParameterAst.class);
        // Replaces the setUp stub with a fresh component mock, so the parameter stub below applies
        // to that new mock and not to componentModel.
        when(messageProcessorNode.getComponentModel()).thenReturn(mock(ComponentAst.class));
        when(messageProcessorNode.getComponentModel().getParameter(Mockito.anyString(), Mockito.anyString()))
                .thenReturn(componentParameterAst);
        when(componentParameterAst.getValue()).thenReturn(Either.left("leftVal"));
        // A real, empty TypeBindings from its builder is used here instead of a mock, together
        // with a mocked expression language service.
        when(typingMuleAstVisitorContext.getTypeBindings()).thenReturn(TypeBindings.builder().build());
        when(typingMuleAstVisitorContext.getExpressionLanguageMetadataService())
                .thenReturn(mock(ExpressionLanguageMetadataService.class));

        // Runs the nested scope-entry resolver on a mocked input event and expects it to return an
        // event type.
        EventType eventType = scopeIn.resolve(messageProcessorNode, mock(EventType.class),
                typingMuleAstVisitor, typingMuleAstVisitorContext);
        assertNotNull(eventType);
    }
}
