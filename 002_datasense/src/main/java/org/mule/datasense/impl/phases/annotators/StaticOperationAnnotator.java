/*
 * Static source of the component model for operations. The resolver's lookup gives the operation
 * model, which is recorded on the node and then handed to BaseExtensionAnnotator to fill the
 * operation call.
 */
package org.mule.datasense.impl.phases.annotators;

import java.util.Optional;

import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.metadata.OperationModelAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Uses the operation model the provider resolver finds for the component, and records it on the
 * node.
 */
public class StaticOperationAnnotator extends BaseStaticAnnotator {

  /**
   * Unlike the dynamic step, this needs no marker, location or metadata provider, only the
   * provider resolver.
   */
  @Override
  protected Optional<ComponentModel> resolveComponentModel(MessageProcessorNode messageProcessorNode,
                                                           AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext,
                                                           DataSenseProviderResolver dataSenseProviderResolver,
                                                           ComponentAst componentModel) {
    // Empty when the resolver finds no operation model. Then nothing is annotated and no operation
    // call is filled.
    Optional<OperationModel> operationModel = dataSenseProviderResolver.resolveOperationModel(componentModel);
    // The model is annotated before it is returned, so the node carries it even though the call is
    // filled later.
    operationModel.ifPresent(model -> messageProcessorNode.annotate(new OperationModelAnnotation(model)));
    // Optional is invariant, so the Optional<OperationModel> is mapped to Optional<ComponentModel>
    // to fit the override's return type.
    return operationModel.map(ComponentModel.class::cast);
  }
}
