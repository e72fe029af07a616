package org.mule.datasense.impl.tooling;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;

/**
 * The event types around a node: what reaches it (incoming), what is expected after it, what
 * leaves it (result) and what it expects to receive (expected input).
 */
public class TypeContextQueryResult implements TypedApplicationQueryResult {

    private final MetadataType incoming;
    private final MetadataType expected;
    private final MetadataType result;
    private final MetadataType expectedInput;

    public TypeContextQueryResult(MetadataType incoming, MetadataType expected, MetadataType result, MetadataType expectedInput) {
        this.incoming = incoming;
        this.expected = expected;
        this.result = result;
        this.expectedInput = expectedInput;
    }

    public Optional<MetadataType> getIncoming() {
        return Optional.ofNullable(incoming);
    }

    public Optional<MetadataType> getExpected() {
        return Optional.ofNullable(expected);
    }

    public Optional<MetadataType> getResult() {
        return Optional.ofNullable(result);
    }

    public Optional<MetadataType> getExpectedInput() {
        return Optional.ofNullable(expectedInput);
    }
}
