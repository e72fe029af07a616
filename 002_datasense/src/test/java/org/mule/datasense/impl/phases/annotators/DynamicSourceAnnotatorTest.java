/*
 * Exercises DynamicSourceAnnotator.resolveMetadata against three outcomes from the provider's
 * getSourceMetadata: a successful result, a failed result and null. Each test stubs the node to
 * expose its component model and stubs the provider to answer for exactly that model. It then
 * checks one side effect: a SourceModelAnnotation on the node, no annotation, or an error reported
 * through the context's AstNotification at the node's location. Mocks are rebuilt before every
 * test, so stubs never carry over.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.mockito.Mockito.any;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.api.metadataprovider.DataSenseMetadataProvider;
import org.mule.datasense.impl.model.annotations.ComponentLocationAnnotation;
import org.mule.datasense.impl.model.annotations.metadata.SourceModelAnnotation;
import org.mule.datasense.impl.model.ast.AstNodeLocation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.i18n.I18nMessage;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;

public class DynamicSourceAnnotatorTest {

  @Mock
  private MessageProcessorNode messageProcessorNode;

  @Mock
  private DataSenseMetadataProvider dataSenseMetadataProvider;

  @Mock
  private ComponentLocationAnnotation componentLocationAnnotation;

  @Mock
  private AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext;

  @Mock
  private ComponentAst componentModel;

  @Mock
  private MetadataResult<SourceModel> metadataResult;

  @Mock
  private SourceModel sourceModel;

  @Mock
  private AstNodeLocation astNodeLocation;

  private DynamicSourceAnnotator dynamicSourceAnnotator;

  @Before
  public void setUp() {
    // Populates every @Mock field; it must run before the stubs in each test, which would
    // otherwise be made on null fields.
    MockitoAnnotations.initMocks(this);
    dynamicSourceAnnotator = new DynamicSourceAnnotator();
  }

  @Test
  public void testResolveMetadataSuccess() {
    when(messageProcessorNode.getComponentModel()).thenReturn(componentModel);
    // The provider is stubbed only for this exact component model, so the annotator must pass the
    // node's own model for the result to come back.
    when(dataSenseMetadataProvider.getSourceMetadata(componentModel)).thenReturn(metadataResult);
    when(metadataResult.isSuccess()).thenReturn(true);
    when(metadataResult.get()).thenReturn(sourceModel);

    dynamicSourceAnnotator.resolveMetadata(messageProcessorNode, dataSenseMetadataProvider, componentLocationAnnotation,
                                           annotatingMuleAstVisitorContext);

    verify(messageProcessorNode).annotate(any(SourceModelAnnotation.class));
  }

  @Test
  public void testResolveMetadataFailure() {
    when(messageProcessorNode.getComponentModel()).thenReturn(componentModel);
    when(dataSenseMetadataProvider.getSourceMetadata(componentModel)).thenReturn(metadataResult);
    // get() is left unstubbed here: on a failed result the annotator is expected not to add any
    // SourceModelAnnotation to the node.
    when(metadataResult.isSuccess()).thenReturn(false);

    dynamicSourceAnnotator.resolveMetadata(messageProcessorNode, dataSenseMetadataProvider, componentLocationAnnotation,
                                           annotatingMuleAstVisitorContext);

    verify(messageProcessorNode, never()).annotate(any(SourceModelAnnotation.class));
  }

  @Test
  public void testResolveMetadataNull() {
    when(messageProcessorNode.getComponentModel()).thenReturn(componentModel);
    when(dataSenseMetadataProvider.getSourceMetadata(componentModel)).thenReturn(null);

    // These stubs supply what an error report draws on: the node location that the verify below
    // matches, a location from the annotation, and a notification mock to receive the report.
    when(messageProcessorNode.getAstNodeLocation()).thenReturn(astNodeLocation);
    when(componentLocationAnnotation.getLocation()).thenReturn(mock(Location.class));
    when(annotatingMuleAstVisitorContext.getAstNotification()).thenReturn(mock(AstNotification.class));

    dynamicSourceAnnotator.resolveMetadata(messageProcessorNode, dataSenseMetadataProvider, componentLocationAnnotation,
                                           annotatingMuleAstVisitorContext);

    // Calling the stubbed getter again returns the same AstNotification mock, which is what lets
    // verify inspect the reportError call made by the annotator; the message argument is matched
    // loosely.
    verify(annotatingMuleAstVisitorContext.getAstNotification())
        .reportError(eq(astNodeLocation), Mockito.<I18nMessage>any());
  }
}
