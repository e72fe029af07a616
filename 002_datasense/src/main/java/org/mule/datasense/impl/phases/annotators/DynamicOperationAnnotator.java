/*
 * Operation form of BaseDynamicAnnotator: it asks the provider for the operation metadata of the
 * node's component and lets annotateMetadataResult report or record the answer.
 */
package org.mule.datasense.impl.phases.annotators;

import org.mule.datasense.api.metadataprovider.DataSenseMetadataProvider;
import org.mule.datasense.impl.model.annotations.ComponentLocationAnnotation;
import org.mule.datasense.impl.model.annotations.metadata.OperationModelAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.metadata.resolving.MetadataResult;

/**
 * Resolves the operation model through the metadata provider. A resolved model replaces the
 * static one on the node.
 */
public class DynamicOperationAnnotator extends BaseDynamicAnnotator<OperationModel> {

  /**
   * Called only from BaseDynamicAnnotator.resolveComponentModel, after the marker, key parts,
   * location and provider checks have passed.
   */
  @Override
  protected MetadataResult<OperationModel> resolveMetadata(MessageProcessorNode messageProcessorNode,
                                                           DataSenseMetadataProvider dataSenseMetadataProvider,
                                                           ComponentLocationAnnotation componentLocationAnnotation,
                                                           AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    // On success the node gets an OperationModelAnnotation wrapping the resolved model. A null
    // answer is reported at the node and returned as null, which the caller turns into empty.
    return annotateMetadataResult(dataSenseMetadataProvider.getOperationMetadata(messageProcessorNode.getComponentModel()),
                                  OperationModelAnnotation::new, messageProcessorNode, componentLocationAnnotation,
                                  annotatingMuleAstVisitorContext);
  }
}
