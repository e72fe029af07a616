/*
 * Source form of BaseDynamicAnnotator: it asks the provider for the source metadata of the node's
 * component and lets annotateMetadataResult report or record the answer.
 */
package org.mule.datasense.impl.phases.annotators;

import org.mule.datasense.api.metadataprovider.DataSenseMetadataProvider;
import org.mule.datasense.impl.model.annotations.ComponentLocationAnnotation;
import org.mule.datasense.impl.model.annotations.metadata.SourceModelAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.resolving.MetadataResult;

/**
 * Resolves the source model through the metadata provider. A resolved model replaces the static
 * one on the node.
 */
public class DynamicSourceAnnotator extends BaseDynamicAnnotator<SourceModel> {

  /**
   * Called only from BaseDynamicAnnotator.resolveComponentModel, once the node is marked dynamic
   * and all its checks have passed.
   */
  @Override
  protected MetadataResult<SourceModel> resolveMetadata(MessageProcessorNode messageProcessorNode,
                                                        DataSenseMetadataProvider dataSenseMetadataProvider,
                                                        ComponentLocationAnnotation componentLocationAnnotation,
                                                        AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    // On success the node gets a SourceModelAnnotation wrapping the resolved model. A null answer
    // is reported at the node and comes back as null.
    return annotateMetadataResult(dataSenseMetadataProvider.getSourceMetadata(messageProcessorNode.getComponentModel()),
                                  SourceModelAnnotation::new, messageProcessorNode, componentLocationAnnotation,
                                  annotatingMuleAstVisitorContext);
  }
}
