/*
 * Resolves a component model through the metadata provider for nodes already marked with
 * HasDynamicMetadataAnnotation. BaseExtensionAnnotator.annotate calls resolveComponentModel, which
 * checks the marker, the key parts, the needed annotations and the provider before it calls the
 * subclass's resolveMetadata. Subclasses pass the provider's answer through
 * annotateMetadataResult. A successful model goes back to BaseExtensionAnnotator to fill the
 * operation call. Every other outcome yields empty, some with an error reported at the node.
 */
package org.mule.datasense.impl.phases.annotators;

import static org.mule.runtime.api.i18n.I18nMessageFactory.createStaticMessage;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.mule.datasense.api.metadataprovider.DataSenseMetadataProvider;
import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.ComponentLocationAnnotation;
import org.mule.datasense.impl.model.annotations.HasDynamicMetadataAnnotation;
import org.mule.datasense.impl.model.annotations.MuleFlowAnnotation;
import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.reporting.NotificationMessages;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Asks the metadata provider for the resolved model of a component with dynamic metadata. Only
 * nodes marked with HasDynamicMetadataAnnotation are resolved, and only when every required
 * metadata key part was set.
 */
public abstract class BaseDynamicAnnotator<T extends ComponentModel> extends BaseExtensionAnnotator {

  /**
   * Queries the provider. Null means no result was obtained at all.
   */
  protected abstract MetadataResult<T> resolveMetadata(MessageProcessorNode messageProcessorNode,
                                                       DataSenseMetadataProvider dataSenseMetadataProvider,
                                                       ComponentLocationAnnotation componentLocationAnnotation,
                                                       AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext);

  /**
   * Handles what the provider answered for resolveMetadata: no answer at all is reported at the
   * node as metadata that could not be obtained, and a successful one puts the resolved model on
   * the node. The answer is handed back as it is.
   */
  protected MetadataResult<T> annotateMetadataResult(MetadataResult<T> metadataResult,
                                                     Function<T, AstNodeAnnotation> modelAnnotationFactory,
                                                     MessageProcessorNode messageProcessorNode,
                                                     ComponentLocationAnnotation componentLocationAnnotation,
                                                     AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    // Null means the provider gave no answer, which is reported here, unlike a failed result,
    // whose failures resolveComponentModel reports.
    if (metadataResult == null) {
      // componentLocationAnnotation is non-null here because resolveComponentModel calls
      // resolveMetadata only when that annotation is present.
      annotatingMuleAstVisitorContext.getAstNotification()
          .reportError(messageProcessorNode.getAstNodeLocation(),
                       createStaticMessage(NotificationMessages.MSG_FAILED_TO_OBTAIN_METADATA,
                                           componentLocationAnnotation.getLocation()));
      return null;
    }
    // Failed results are not annotated, so any model annotation already on the node stays.
    if (metadataResult.isSuccess()) {
      // The factory wraps the model, for example OperationModelAnnotation::new for operations.
      messageProcessorNode.annotate(modelAnnotationFactory.apply(metadataResult.get()));
    }
    return metadataResult;
  }

  /**
   * Runs from BaseExtensionAnnotator.annotate, which has already returned for nodes outside a
   * flow. Each early empty return leaves the node's operation call as earlier steps set it.
   */
  @Override
  protected Optional<ComponentModel> resolveComponentModel(MessageProcessorNode messageProcessorNode,
                                                           AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext,
                                                           DataSenseProviderResolver dataSenseProviderResolver,
                                                           ComponentAst componentModel) {
    Optional<HasDynamicMetadataAnnotation> hasDynamicMetadataAnnotation =
        messageProcessorNode.getAnnotation(HasDynamicMetadataAnnotation.class);
    // Nodes never marked dynamic are not sent to the provider, and no error is reported.
    if (!hasDynamicMetadataAnnotation.isPresent()) {
      return Optional.empty();
    }
    // Without every key part the provider cannot resolve anything, so it is not asked.
    Collection<ParameterModel> incompleteParameters = hasDynamicMetadataAnnotation.get().getIncompleteParameters();
    // A null collection counts as complete, the same as an empty one.
    if (incompleteParameters != null && !incompleteParameters.isEmpty()) {
      // For missing key parts named region and type, the message gets [region, type], in the
      // collection's order.
      List<String> names = incompleteParameters.stream().map(ParameterModel::getName).collect(Collectors.toList());
      annotatingMuleAstVisitorContext.getAstNotification()
          .reportError(messageProcessorNode.getAstNodeLocation(),
                       NotificationMessages.MSG_DYNAMIC_METADATA_RESOLUTION_SKIPPED_CAUSE_INCOMPLETE_PARAMETERS(names));
      return Optional.empty();
    }

    Optional<MuleFlowAnnotation> muleFlowAnnotation = annotatingMuleAstVisitorContext.getAnnotation(MuleFlowAnnotation.class);
    Optional<ComponentLocationAnnotation> componentLocationAnnotation =
        messageProcessorNode.getAnnotation(ComponentLocationAnnotation.class);
    Optional<DataSenseMetadataProvider> dataSenseMetadataProvider =
        dataSenseProviderResolver.getDataSenseProvider().getDataSenseMetadataProvider();
    // If the flow, the node's location or a metadata provider is missing, the step ends quietly,
    // with no error reported.
    if (!muleFlowAnnotation.isPresent() || !componentLocationAnnotation.isPresent() || !dataSenseMetadataProvider.isPresent()) {
      return Optional.empty();
    }

    // The location is passed on so that annotateMetadataResult can name the component when the
    // provider returns null.
    MetadataResult<T> metadataResult = resolveMetadata(messageProcessorNode, dataSenseMetadataProvider.get(),
                                                       componentLocationAnnotation.get(), annotatingMuleAstVisitorContext);
    // A null answer was already reported by annotateMetadataResult, so it is not reported twice.
    if (metadataResult == null) {
      return Optional.empty();
    }
    // Each failure becomes its own error at the node. A result with three failures gives three
    // reports, each with its code, failing component, failing element or null, and reason.
    if (!metadataResult.isSuccess()) {
      metadataResult.getFailures()
          .forEach(metadataFailure -> annotatingMuleAstVisitorContext.getAstNotification()
              .reportError(messageProcessorNode.getAstNodeLocation(),
                           NotificationMessages.MSG_FAILED_TO_RESOLVE_DYNAMIC_MODEL(metadataFailure),
                           metadataFailure.getFailureCode(),
                           metadataFailure.getFailingComponent(),
                           metadataFailure.getFailingElement().orElse(null),
                           NotificationMessages.REASON_FAILED_TO_RESOLVE_DYNAMIC_MODEL(metadataFailure)));
      return Optional.empty();
    }
    // The resolved model goes back to BaseExtensionAnnotator, which fills the same operation call
    // again, so its inputs and return type replace those of the static step.
    return Optional.of(metadataResult.get());
  }
}
