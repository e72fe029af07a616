/*
 * Holds the answer to a type info query as two nullable metadata types and exposes each as an
 * Optional.
 */
package org.mule.datasense.impl.tooling;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;

/**
 * The event types a node uses (input) and defines (output).
 */
public class TypeInfoQueryResult implements TypedApplicationQueryResult {

    /**
     * Null when the node has no such annotation; the getters turn that null into an empty
     * Optional.
     */
    private final MetadataType input;
    private final MetadataType output;

    public TypeInfoQueryResult(MetadataType input, MetadataType output) {
        this.input = input;
        this.output = output;
    }

    public Optional<MetadataType> getInput() {
        return Optional.ofNullable(input);
    }

    public Optional<MetadataType> getOutput() {
        return Optional.ofNullable(output);
    }
}
