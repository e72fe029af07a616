/*
 * Unit tests for StaticSourceAnnotator that build every collaborator as a Mockito mock, so the
 * annotator runs without a real Mule AST. setUp connects a node to its component, and a visitor
 * context to a resolver, a flow annotation and a logger. It also supplies a source model with
 * static output types and a self-returning operation call builder. Each test only chooses what
 * resolveSourceModel returns for the node's component. It then checks whether a
 * SourceModelAnnotation was attached to the node.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.MuleFlowAnnotation;
import org.mule.datasense.impl.model.annotations.OperationCallBuilderAnnotation;
import org.mule.datasense.impl.model.annotations.metadata.SourceModelAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.operation.OperationCallBuilder;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.datasense.impl.util.TreeLogSupport;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.ast.api.ComponentAst;

public class StaticSourceAnnotatorTest
{

    private DataSenseProviderResolver dataSenseProviderResolver;
    private MessageProcessorNode messageProcessorNode;
    private AnnotatingMuleAstVisitorContext visitorContext;
    private ComponentAst componentAst;
    private SourceModel sourceModel;
    private MuleFlowAnnotation muleFlowAnnotation;
    private TreeLogSupport logger;
    private OperationCallBuilder operationCallBuilder;
    private OutputModel outputModel;
    /**
     * This is a separate mock from outputModel, so getOutput and getOutputAttributes return
     * distinct objects, though both report the same metadataType.
     */
    private OutputModel outputAttributesModel;
    private MetadataType metadataType;

    @Before
    public void setUp()
    {
        dataSenseProviderResolver = mock(DataSenseProviderResolver.class);
        messageProcessorNode = mock(MessageProcessorNode.class);
        visitorContext = mock(AnnotatingMuleAstVisitorContext.class);
        componentAst = mock(ComponentAst.class);
        sourceModel = mock(SourceModel.class);
        muleFlowAnnotation = mock(MuleFlowAnnotation.class);
        logger = mock(TreeLogSupport.class);
        operationCallBuilder = mock(OperationCallBuilder.class);
        outputModel = mock(OutputModel.class);
        outputAttributesModel = mock(OutputModel.class);
        metadataType = mock(MetadataType.class);

        // Both output and attributes report a non-dynamic type backed by metadataType, so any type
        // lookup on the source model gets a mock rather than null.
        when(sourceModel.getOutput()).thenReturn(outputModel);
        when(sourceModel.getOutputAttributes()).thenReturn(outputAttributesModel);
        when(outputModel.getType()).thenReturn(metadataType);
        when(outputAttributesModel.getType()).thenReturn(metadataType);
        when(outputModel.hasDynamicType()).thenReturn(false);
        when(outputAttributesModel.hasDynamicType()).thenReturn(false);
        // The context hands out a mocked logger, and both debug overloads (with and without format
        // arguments) are stubbed to do nothing.
        when(visitorContext.logger()).thenReturn(logger);
        doNothing().when(logger).debug(anyString(), any(Object[].class));
        doNothing().when(logger).debug(anyString());

        // Whatever factory argument is passed to getOrCreateAnnotation, the node returns this one
        // annotation, so every lookup reaches the same operationCallBuilder.
        OperationCallBuilderAnnotation operationCallBuilderAnnotation = mock(OperationCallBuilderAnnotation.class);
        when(operationCallBuilderAnnotation.getOperationCallBuilder()).thenReturn(operationCallBuilder);

        when(messageProcessorNode.getOrCreateAnnotation(
                eq(OperationCallBuilderAnnotation.class),
                any())).thenReturn(operationCallBuilderAnnotation);

        // Each fluent builder method returns the builder itself, so a chain such as
        // name(...).input(...).returnType(...) keeps working on the mock instead of stopping on a
        // null.
        when(operationCallBuilder.name(anyString())).thenReturn(operationCallBuilder);
        when(operationCallBuilder.input(anyString(), any())).thenReturn(operationCallBuilder);
        when(operationCallBuilder.returnType(any())).thenReturn(operationCallBuilder);

        // The node's component is the exact object that resolveSourceModel is stubbed with in each
        // test, so the resolver stub only applies to this node.
        when(messageProcessorNode.getComponentModel()).thenReturn(componentAst);
        when(visitorContext.getDataSenseProviderResolver()).thenReturn(dataSenseProviderResolver);
        when(visitorContext.getAnnotation(MuleFlowAnnotation.class)).thenReturn(Optional.of(muleFlowAnnotation));

        when(sourceModel.getName()).thenReturn("testSource");
        // An empty parameter list means any loop over the source's parameters has nothing to
        // visit.
        when(sourceModel.getAllParameterModels()).thenReturn(Collections.emptyList());
    }


    @Test
    public void testAnnotateWithSourceModel()
    {
        // The source model is present here, so the annotator is expected to attach exactly one
        // SourceModelAnnotation; verify without a count means times(1).
        when(dataSenseProviderResolver.resolveSourceModel(componentAst))
                .thenReturn(Optional.of(sourceModel));

        StaticSourceAnnotator annotator = new StaticSourceAnnotator();
        annotator.annotate(messageProcessorNode, visitorContext);

        verify(messageProcessorNode).annotate(any(SourceModelAnnotation.class));
    }

    @Test
    public void testAnnotateWithNoSourceModel()
    {
        // An empty Optional stands for a component with no source model. Only the absence of a
        // SourceModelAnnotation is checked; other calls on the node are not.
        when(dataSenseProviderResolver.resolveSourceModel(componentAst))
                .thenReturn(Optional.empty());

        StaticSourceAnnotator annotator = new StaticSourceAnnotator();
        annotator.annotate(messageProcessorNode, visitorContext);

        verify(messageProcessorNode, never()).annotate(any(SourceModelAnnotation.class));
    }

}
