/*
 * Checks MessageProcessorTypeDeclarationAnnotator against a resolver that may or may not find a
 * type declaration for the node's component model. setUp links the node to its component model and
 * the context to the resolver. Each test sets the synthetic flag and the resolver's answer, then
 * runs annotate on a fresh annotator. The synthetic case also proves that the lookup is skipped
 * entirely, so the synthetic check must come before any resolver call.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.declarations.model.MessageProcessorTypeDeclaration;
import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.MessageProcessorTypeDeclarationAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.runtime.ast.api.ComponentAst;

public class MessageProcessorTypeDeclarationAnnotatorTest {

  private DataSenseProviderResolver dataSenseProviderResolver;
  private MessageProcessorNode messageProcessorNode;
  private AnnotatingMuleAstVisitorContext visitorContext;
  private ComponentAst componentAst;
  private MessageProcessorTypeDeclaration messageProcessorTypeDeclaration;

  @Before
  public void setUp() {
    dataSenseProviderResolver = mock(DataSenseProviderResolver.class);
    messageProcessorNode = mock(MessageProcessorNode.class);
    visitorContext = mock(AnnotatingMuleAstVisitorContext.class);
    componentAst = mock(ComponentAst.class);
    messageProcessorTypeDeclaration = mock(MessageProcessorTypeDeclaration.class);
    // The resolver stubs below key on this exact componentAst, so the annotator must pass the
    // node's component model for them to match.
    when(messageProcessorNode.getComponentModel()).thenReturn(componentAst);
    when(visitorContext.getDataSenseProviderResolver()).thenReturn(dataSenseProviderResolver);
  }

  @Test
  public void testAnnotateWithTypeDeclaration() {
    when(messageProcessorNode.isSynthetic()).thenReturn(false);
    when(dataSenseProviderResolver.findMessageProcessorTypeDeclaration(componentAst))
        .thenReturn(Optional.of(messageProcessorTypeDeclaration));

    MessageProcessorTypeDeclarationAnnotator annotator = new MessageProcessorTypeDeclarationAnnotator();
    annotator.annotate(messageProcessorNode, visitorContext);

    // any(...) accepts any instance of this annotation type, since the test has no handle on the
    // instance the annotator creates.
    verify(messageProcessorNode).annotate(any(MessageProcessorTypeDeclarationAnnotation.class));
  }

  @Test
  public void testAnnotateWithoutTypeDeclaration() {
    when(messageProcessorNode.isSynthetic()).thenReturn(false);
    // An empty Optional is the resolver's "nothing found" answer, and the node must then be left
    // without this annotation.
    when(dataSenseProviderResolver.findMessageProcessorTypeDeclaration(componentAst))
        .thenReturn(Optional.empty());

    MessageProcessorTypeDeclarationAnnotator annotator = new MessageProcessorTypeDeclarationAnnotator();
    annotator.annotate(messageProcessorNode, visitorContext);

    verify(messageProcessorNode, never()).annotate(any(MessageProcessorTypeDeclarationAnnotation.class));
  }

  @Test
  public void testAnnotateForSyntheticMessageProcessor() {
    when(messageProcessorNode.isSynthetic()).thenReturn(true);

    MessageProcessorTypeDeclarationAnnotator annotator = new MessageProcessorTypeDeclarationAnnotator();
    annotator.annotate(messageProcessorNode, visitorContext);

    verify(messageProcessorNode, never()).annotate(any(MessageProcessorTypeDeclarationAnnotation.class));
    // The resolver is left unstubbed in this test; this verification shows that isSynthetic is
    // read before the resolver is touched.
    verify(dataSenseProviderResolver, never()).findMessageProcessorTypeDeclaration(any(ComponentAst.class));
  }
}
