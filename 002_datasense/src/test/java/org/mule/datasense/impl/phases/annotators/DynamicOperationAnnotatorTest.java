/*
 * Checks that DynamicOperationAnnotator.resolveMetadata returns null when the node, metadata
 * provider and location annotation are bare Mockito mocks, so every call on them yields null or a
 * default value. Only the visitor context is stubbed, to hand back a mock AstNotification.
 */
package org.mule.datasense.impl.phases.annotators;

import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;
import org.mule.datasense.api.metadataprovider.DataSenseMetadataProvider;
import org.mule.datasense.impl.model.annotations.ComponentLocationAnnotation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.metadata.resolving.MetadataResult;

public class DynamicOperationAnnotatorTest {

  @Test
  public void testResolveMetadata() {
    MessageProcessorNode messageProcessorNode = Mockito.mock(MessageProcessorNode.class);
    DataSenseMetadataProvider dataSenseMetadataProvider = Mockito.mock(DataSenseMetadataProvider.class);
    ComponentLocationAnnotation componentLocationAnnotation = Mockito.mock(ComponentLocationAnnotation.class);
    AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext = Mockito.mock(AnnotatingMuleAstVisitorContext.class);

    // Without this stub getAstNotification would return null, so any notification call made while
    // resolving would throw instead of reaching the assertion.
    Mockito.when(annotatingMuleAstVisitorContext.getAstNotification())
        .thenReturn(Mockito.mock(AstNotification.class));
    DynamicOperationAnnotator dynamicOperationAnnotator = new DynamicOperationAnnotator();

    MetadataResult<OperationModel> result = dynamicOperationAnnotator
        .resolveMetadata(messageProcessorNode, dataSenseMetadataProvider, componentLocationAnnotation,
                         annotatingMuleAstVisitorContext);

    Assert.assertNull(result);
  }

}
