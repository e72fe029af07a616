/*
 * Static source of the component model for sources. The resolver's lookup gives the source model,
 * which is recorded on the node and then handed to BaseExtensionAnnotator to fill the operation
 * call.
 */
package org.mule.datasense.impl.phases.annotators;

import java.util.Optional;

import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.metadata.SourceModelAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Uses the source model the provider resolver finds for the component, and records it on the
 * node.
 */
public class StaticSourceAnnotator extends BaseStaticAnnotator {

  /**
   * Needs only the provider resolver, with no marker, location or metadata provider as the dynamic
   * step does.
   */
  @Override
  protected Optional<ComponentModel> resolveComponentModel(MessageProcessorNode messageProcessorNode,
                                                           AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext,
                                                           DataSenseProviderResolver dataSenseProviderResolver,
                                                           ComponentAst componentModel) {
    // Empty when the resolver finds no source model. Then the node gets no annotation and no
    // operation call.
    Optional<SourceModel> sourceModel = dataSenseProviderResolver.resolveSourceModel(componentModel);
    // The node is annotated before the model is returned, so it carries the model before the call
    // is filled.
    sourceModel.ifPresent(model -> messageProcessorNode.annotate(new SourceModelAnnotation(model)));
    // The map turns Optional<SourceModel> into Optional<ComponentModel>, as the override's return
    // type requires.
    return sourceModel.map(ComponentModel.class::cast);
  }
}
