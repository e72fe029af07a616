/*
 * Tests how the annotating visitor sends Mule AST nodes through its annotator registry. Each test
 * stubs a node mock, calls visit or annotate, and then checks a registry call, a node annotation
 * or an accept call. One visitor and one context are rebuilt before every test from three mocks:
 * the registry, the DataSense provider resolver and the notification sink. The flow-node test also
 * stubs an APIkit metadata chain, so that the flow name leads to a function type with one
 * parameter and a return type.
 */
package org.mule.datasense.impl.phases.typing;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.declarations.model.MessageProcessorTypeDeclaration;
import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.ComponentLocationAnnotation;
import org.mule.datasense.impl.model.ast.AstNode;
import org.mule.datasense.impl.model.ast.AstNodeVisitor;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.phases.annotators.AnnotatorsRegistry;
import org.mule.metadata.api.model.FunctionParameter;
import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.apikit.metadata.api.Metadata;
import org.mule.runtime.ast.api.ComponentAst;

public class AnnotatingMuleAstVisitorTest {

  @Mock
  private AnnotatorsRegistry annotatorsRegistry;
  @Mock
  private DataSenseProviderResolver dataSenseProviderResolver;
  @Mock
  private AstNotification astNotification;

  private AnnotatingMuleAstVisitor visitor;
  private AnnotatingMuleAstVisitorContext context;

  @Before
  public void setUp() {
    // Mock fields must be filled before the visitor and context are built, otherwise both would
    // hold null collaborators.
    MockitoAnnotations.initMocks(this);
    visitor = new AnnotatingMuleAstVisitor(annotatorsRegistry);
    context = new AnnotatingMuleAstVisitorContext(astNotification, dataSenseProviderResolver);
  }

  @Test
  public void testVisitMessageProcessorNode() {
    MessageProcessorNode node = mock(MessageProcessorNode.class);
    when(node.getName()).thenReturn("testProcessor");
    when(node.isRootMessageProcessorNode()).thenReturn(false);
    // The child stream holds the node itself. The verify below uses the default times(1), so it
    // would fail if the visitor sent the same node to the registry a second time while walking the
    // children.
    when(node.getMessageProcessorNodes()).thenReturn(asList(node).stream());

    visitor.visit(node, context);

    verify(annotatorsRegistry).annotate(node, context);
    verify(node).getMessageProcessorNodes();
  }

  @Test
  public void testVisitRootMessageProcessorNode() {
    MessageProcessorNode rootNode = mock(MessageProcessorNode.class);
    MessageProcessorNode childNode = mock(MessageProcessorNode.class);
    when(rootNode.getName()).thenReturn("rootProcessor");
    when(rootNode.isRootMessageProcessorNode()).thenReturn(true);
    // thenReturn gives back one Stream instance, and a Java stream can be consumed only once. The
    // child list is meant to be read a single time per visit.
    when(rootNode.getMessageProcessorNodes()).thenReturn(Collections.singletonList(childNode).stream());

    visitor.visit(rootNode, context);

    verify(annotatorsRegistry).annotate(rootNode, context);
  }

  @Test
  public void testVisitMuleApplicationNode() {
    MuleApplicationNode node = mock(MuleApplicationNode.class);
    when(node.getName()).thenReturn("testApplication");
    visitor.visit(node, context);
    // The context field is always set by setUp, so this test passes as long as visiting the
    // application node throws no exception.
    assertNotNull(context);
  }

  @Test
  public void testVisitMuleFlowNode() {
    MuleFlowNode node = mock(MuleFlowNode.class);
    when(node.getName()).thenReturn("testFlow");

    MessageProcessorNode messageProcessorNode = mock(MessageProcessorNode.class);
    Metadata mockMetadata = mock(Metadata.class);
    FunctionType functionType = mock(FunctionType.class);
    FunctionParameter functionParameter = mock(FunctionParameter.class);
    MetadataType metadataType = mock(MetadataType.class);
    ComponentAst componentAst = mock(ComponentAst.class);
    ComponentLocation componentLocation = mock(ComponentLocation.class);
    MessageProcessorTypeDeclaration messageProcessorTypeDeclaration = mock(MessageProcessorTypeDeclaration.class);

    // The flow reports the processor mock as its root, which gives the visitor a processor to
    // reach from the flow.
    when(node.getRootMessageProcessorNode()).thenReturn(Optional.of(messageProcessorNode));
    // This later stub replaces the testFlow answer above. The name used from here on is
    // muleFlowNode, the same key that getMetadataForFlow is stubbed with below.
    when(node.getName()).thenReturn("muleFlowNode");
    when(dataSenseProviderResolver.getApiKitMetadata()).thenReturn(Optional.of(mockMetadata));
    when(mockMetadata.getMetadataForFlow("muleFlowNode")).thenReturn(Optional.of(functionType));
    // An empty result means the provider resolver supplies no type declaration for any component.
    // The visitor then has only the APIkit function type to go on.
    when(dataSenseProviderResolver.findMessageProcessorTypeDeclaration((ComponentAst) any())).thenReturn(Optional.empty());
    when(node.getComponentModel()).thenReturn(componentAst);
    when(componentAst.getLocation()).thenReturn(componentLocation);
    // The location string is passed through as it is. The test checks only that some
    // ComponentLocationAnnotation is added, not its content.
    when(componentLocation.getLocation()).thenReturn("${location1}");
    when(functionType.getParameters()).thenReturn(Arrays.asList(functionParameter));
    when(functionType.getReturnType()).thenReturn(Optional.of(metadataType));

    visitor.visit(node, context);

    verify(node).annotate(any(ComponentLocationAnnotation.class));
  }

  @Test
  public void testAnnotateWithDataSenseProviderResolver() {
    AstNode astNode = mock(AstNode.class);
    visitor.annotate(astNode, dataSenseProviderResolver, astNotification);
    // This overload builds its own context from the resolver and notification, so only the
    // context's type can be matched. The cast picks the accept overload that takes an
    // AstNodeVisitor.
    verify(astNode).accept((AstNodeVisitor) eq(visitor), any(AnnotatingMuleAstVisitorContext.class));
  }

  @Test
  public void testAnnotateWithContext() {
    AstNode astNode = mock(AstNode.class);
    visitor.annotate(astNode, context);
    // With a ready context, the same instance must reach accept, so it is matched by equality and
    // not by type.
    verify(astNode).accept((AstNodeVisitor) visitor, context);
  }

}
