/*
 * Holds the answer to a metadata query as two nullable models and exposes each one as an Optional.
 */
package org.mule.datasense.impl.tooling;

import java.util.Optional;

import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;

/**
 * The operation and source models of a node, each absent when the node has none.
 */
public class MetadataQueryResult implements TypedApplicationQueryResult {

    /**
     * Null stands for "no model", and the getters turn it into an empty Optional.
     */
    private final OperationModel operationModel;
    private final SourceModel sourceModel;

    public MetadataQueryResult(OperationModel operationModel, SourceModel sourceModel) {
        this.operationModel = operationModel;
        this.sourceModel = sourceModel;
    }

    /**
     * A new Optional is created on each call, wrapping the stored model or nothing.
     */
    public Optional<OperationModel> getOperationModel() {
        return Optional.ofNullable(operationModel);
    }

    public Optional<SourceModel> getSourceModel() {
        return Optional.ofNullable(sourceModel);
    }
}
