package org.mule.datasense.impl.phases.annotators;

import static org.mule.runtime.api.i18n.I18nMessageFactory.createStaticMessage;

import org.mule.datasense.api.metadataprovider.DataSenseMetadataProvider;
import org.mule.datasense.impl.model.annotations.ComponentLocationAnnotation;
import org.mule.datasense.impl.model.annotations.metadata.OperationModelAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.reporting.NotificationMessages;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.metadata.resolving.MetadataResult;

/**
 * Resolves the operation model through the metadata provider. A resolved model replaces the
 * static one on the node.
 */
public class DynamicOperationAnnotator extends BaseDynamicAnnotator<OperationModel> {

  @Override
  protected MetadataResult<OperationModel> resolveMetadata(MessageProcessorNode messageProcessorNode,
                                                           DataSenseMetadataProvider dataSenseMetadataProvider,
                                                           ComponentLocationAnnotation componentLocationAnnotation,
                                                           AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    MetadataResult<OperationModel> metadataResult =
        dataSenseMetadataProvider.getOperationMetadata(messageProcessorNode.getComponentModel());
    if (metadataResult == null) {
      annotatingMuleAstVisitorContext.getAstNotification()
          .reportError(messageProcessorNode.getAstNodeLocation(),
                       createStaticMessage(NotificationMessages.MSG_FAILED_TO_OBTAIN_METADATA,
                                           componentLocationAnnotation.getLocation()));
      return null;
    }
    if (metadataResult.isSuccess()) {
      messageProcessorNode.annotate(new OperationModelAnnotation(metadataResult.get()));
    }
    return metadataResult;
  }
}
