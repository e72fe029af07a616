/*
 * Pairs a node with its location annotation. NodeInfoQuery builds it with both values present.
 */
package org.mule.datasense.impl.tooling;

import org.mule.datasense.impl.model.annotations.ComponentLocationAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;

/**
 * The node found at a location, with its location annotation.
 */
public class NodeInfoQueryResult implements TypedApplicationQueryResult {

    /**
     * Neither field is checked for null here; both are non-null only because of how NodeInfoQuery
     * builds the result.
     */
    private final MessageProcessorNode messageProcessorNode;
    private final ComponentLocationAnnotation componentLocationAnnotation;

    public NodeInfoQueryResult(MessageProcessorNode messageProcessorNode, ComponentLocationAnnotation componentLocationAnnotation) {
        this.messageProcessorNode = messageProcessorNode;
        this.componentLocationAnnotation = componentLocationAnnotation;
    }

    public MessageProcessorNode getMessageProcessorNode() {
        return messageProcessorNode;
    }

    public ComponentLocationAnnotation getComponentLocationAnnotation() {
        return componentLocationAnnotation;
    }
}
