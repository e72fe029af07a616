package org.mule.datasense.impl.phases.annotators;

import static org.mule.runtime.api.i18n.I18nMessageFactory.createStaticMessage;

import org.mule.datasense.api.metadataprovider.DataSenseMetadataProvider;
import org.mule.datasense.impl.model.annotations.ComponentLocationAnnotation;
import org.mule.datasense.impl.model.annotations.metadata.SourceModelAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.reporting.NotificationMessages;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.resolving.MetadataResult;

/**
 * Resolves the source model through the metadata provider. A resolved model replaces the static
 * one on the node.
 */
public class DynamicSourceAnnotator extends BaseDynamicAnnotator<SourceModel> {

  @Override
  protected MetadataResult<SourceModel> resolveMetadata(MessageProcessorNode messageProcessorNode,
                                                        DataSenseMetadataProvider dataSenseMetadataProvider,
                                                        ComponentLocationAnnotation componentLocationAnnotation,
                                                        AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    MetadataResult<SourceModel> metadataResult =
        dataSenseMetadataProvider.getSourceMetadata(messageProcessorNode.getComponentModel());
    if (metadataResult == null) {
      annotatingMuleAstVisitorContext.getAstNotification()
          .reportError(messageProcessorNode.getAstNodeLocation(),
                       createStaticMessage(NotificationMessages.MSG_FAILED_TO_OBTAIN_METADATA,
                                           componentLocationAnnotation.getLocation()));
      return null;
    }
    if (metadataResult.isSuccess()) {
      messageProcessorNode.annotate(new SourceModelAnnotation(metadataResult.get()));
    }
    return metadataResult;
  }
}
