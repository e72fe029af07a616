/*
 * Answers a tooling query about the operation and source models of the node found at a location.
 * The perform method reads the models stored as annotations on that node and passes each one
 * through an enrich step. Enrichment runs only when the provider has a metadata provider and the
 * node carries HasDynamicMetadataAnnotation; otherwise the stored model comes back unchanged. The
 * two nested enrichers rebuild a model through transforms that take their type functions from
 * ComponentModelMetadataKeyEnricher. The query's location is used both to find the node and,
 * again, as an argument to the enricher.
 */
package org.mule.datasense.impl.tooling;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.ComponentModelMetadataKeyEnricher;
import org.mule.datasense.impl.model.annotations.HasDynamicMetadataAnnotation;
import org.mule.datasense.impl.model.annotations.OperationCallAnnotation;
import org.mule.datasense.impl.model.annotations.metadata.OperationModelAnnotation;
import org.mule.datasense.impl.model.annotations.metadata.SourceModelAnnotation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.operation.OperationCall;
import org.mule.datasense.impl.util.extension.OperationModelTransform;
import org.mule.datasense.impl.util.extension.OutputModelTransform;
import org.mule.datasense.impl.util.extension.ParameterGroupModelTransform;
import org.mule.datasense.impl.util.extension.SourceCallbackModelTransform;
import org.mule.datasense.impl.util.extension.SourceModelTransform;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKey;

/**
 * The operation and source models of the node at a location. For a node with dynamic metadata,
 * when a metadata provider is present, the models are rebuilt with the types resolved for the node:
 * parameters typed by the operation call or restricted to the metadata keys, outputs typed by the
 * operation call's result.
 */
public class MetadataQuery implements TypedApplicationQuery<MetadataQueryResult> {

    /**
     * Fixed at construction, so one query object always asks about the same node.
     */
    private final Location location;

    public MetadataQuery(Location location) {
        this.location = location;
    }

    @Override
    public Optional<MetadataQueryResult> perform(MuleApplicationNode muleApplicationNode,
                                                 DataSenseProviderResolver dataSenseProviderResolver,
                                                 AstNotification astNotification) {
        // Empty only when no node exists at the location. A node with neither annotation still
        // gives a result, with both models left null.
        return muleApplicationNode.findMessageProcessorNode(location)
                .map(messageProcessorNode -> new MetadataQueryResult(
                        messageProcessorNode.getAnnotation(OperationModelAnnotation.class)
                                .map(OperationModelAnnotation::getOperationModel)
                                .map(operationModel -> enrichOperationModel(messageProcessorNode, operationModel,
                                                                            dataSenseProviderResolver, astNotification))
                                .orElse(null),
                        messageProcessorNode.getAnnotation(SourceModelAnnotation.class)
                                .map(SourceModelAnnotation::getSourceModel)
                                .map(sourceModel -> enrichSourceModel(messageProcessorNode, sourceModel, dataSenseProviderResolver,
                                                                      astNotification))
                                .orElse(null)));
    }

    /**
     * The filter ignores the metadata provider itself and tests only the node's annotation. For
     * example, with no metadata provider, or for a node without dynamic metadata, the annotated
     * operationModel is returned as it is.
     */
    private OperationModel enrichOperationModel(MessageProcessorNode messageProcessorNode, OperationModel operationModel,
                                                DataSenseProviderResolver dataSenseProviderResolver,
                                                AstNotification astNotification) {
        // The provider is fetched again on every call, so enrichment follows whatever provider the
        // resolver currently returns.
        DataSenseProvider dataSenseProvider = dataSenseProviderResolver.getDataSenseProvider();
        return dataSenseProvider.getDataSenseMetadataProvider()
                .filter(dataSenseMetadataProvider -> messageProcessorNode.isAnnotatedWith(HasDynamicMetadataAnnotation.class))
                .map(dataSenseMetadataProvider -> new OperationModelMetadataKeyEnricher()
                        .enrich(operationModel, messageProcessorNode.getComponentModel(), getOperationCall(messageProcessorNode),
                                location, dataSenseMetadataProvider, astNotification, dataSenseProvider.getDataSenseConfiguration()))
                .orElse(operationModel);
    }

    /**
     * Mirrors enrichOperationModel for the source model, applying the same two conditions before
     * calling the source enricher.
     */
    private SourceModel enrichSourceModel(MessageProcessorNode messageProcessorNode, SourceModel sourceModel,
                                          DataSenseProviderResolver dataSenseProviderResolver,
                                          AstNotification astNotification) {
        DataSenseProvider dataSenseProvider = dataSenseProviderResolver.getDataSenseProvider();
        return dataSenseProvider.getDataSenseMetadataProvider()
                .filter(dataSenseMetadataProvider -> messageProcessorNode.isAnnotatedWith(HasDynamicMetadataAnnotation.class))
                .map(dataSenseMetadataProvider -> new SourceModelMetadataKeyEnricher()
                        .enrich(sourceModel, messageProcessorNode.getComponentModel(), getOperationCall(messageProcessorNode),
                                location, dataSenseMetadataProvider, astNotification, dataSenseProvider.getDataSenseConfiguration()))
                .orElse(sourceModel);
    }

    /**
     * Null when the node has no operation call annotation, and that null is passed straight to the
     * enricher.
     */
    private static OperationCall getOperationCall(MessageProcessorNode messageProcessorNode) {
        return messageProcessorNode.getAnnotation(OperationCallAnnotation.class)
                .map(OperationCallAnnotation::getOperationCall)
                .orElse(null);
    }

    /**
     * The seven-argument enrich used by MetadataQuery is inherited from
     * ComponentModelMetadataKeyEnricher; this class supplies only the step that rebuilds an
     * operation model once the keys by part and the operation call are known.
     */
    private static class OperationModelMetadataKeyEnricher extends ComponentModelMetadataKeyEnricher<OperationModel> {

        @Override
        protected OperationModel enrich(OperationModel model, Map<String, Set<MetadataKey>> metadataKeysByPart,
                                        OperationCall operationCall) {
            // Parameter types depend on both the metadata keys and the operation call, while the
            // output and its attributes depend on the operation call alone.
            return new OperationModelTransform(new ParameterGroupModelTransform(getParameterModelMetadataTypeFunction(metadataKeysByPart,
                                                                                                                      operationCall)),
                                               new OutputModelTransform(getOutputMetadataTypeFunction(operationCall)),
                                               new OutputModelTransform(getOutputAttributesMetadataTypeFunction(operationCall)))
                    .transform(model);
        }
    }

    /**
     * The source's callbacks take their parameters the same way as the source itself.
     */
    private static class SourceModelMetadataKeyEnricher extends ComponentModelMetadataKeyEnricher<SourceModel> {

        /**
         * Rebuilds a source model from the same inputs as the operation enricher, adding
         * transforms for the source's callbacks.
         */
        @Override
        protected SourceModel enrich(SourceModel model, Map<String, Set<MetadataKey>> metadataKeysByPart, OperationCall operationCall) {
            // A single parameter group transform is built and shared, so the source and its
            // callbacks resolve parameters through the same function.
            ParameterGroupModelTransform parameterGroupModelTransform =
                    new ParameterGroupModelTransform(getParameterModelMetadataTypeFunction(metadataKeysByPart, operationCall));
            // That one callback instance fills all three callback slots of the source transform
            // below.
            SourceCallbackModelTransform sourceCallbackModelTransform = new SourceCallbackModelTransform(parameterGroupModelTransform);
            return new SourceModelTransform(parameterGroupModelTransform,
                                            new OutputModelTransform(getOutputMetadataTypeFunction(operationCall)),
                                            new OutputModelTransform(getOutputAttributesMetadataTypeFunction(operationCall)),
                                            sourceCallbackModelTransform, sourceCallbackModelTransform, sourceCallbackModelTransform)
                    .transform(model);
        }
    }
}
