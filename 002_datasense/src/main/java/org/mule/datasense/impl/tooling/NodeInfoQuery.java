/*
 * Answers a tooling query for the node at a location by pairing it with its location annotation.
 */
package org.mule.datasense.impl.tooling;

import java.util.Optional;

import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.ComponentLocationAnnotation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.runtime.api.component.location.Location;

/**
 * Finds the node at a location. Only a node that carries its location annotation counts as found.
 */
public class NodeInfoQuery implements TypedApplicationQuery<NodeInfoQueryResult> {

    /**
     * Fixed at construction; the same location is searched on every call to perform.
     */
    private final Location location;

    public NodeInfoQuery(Location location) {
        this.location = location;
    }

    @Override
    public Optional<NodeInfoQueryResult> perform(MuleApplicationNode muleApplicationNode,
                                                 DataSenseProviderResolver dataSenseProviderResolver,
                                                 AstNotification astNotification) {
        // Unlike the other queries here, an annotation missing from an existing node makes the
        // whole result empty instead of a result with null parts.
        return muleApplicationNode.findMessageProcessorNode(location)
                .flatMap(messageProcessorNode -> messageProcessorNode.getAnnotation(ComponentLocationAnnotation.class)
                        .map(componentLocationAnnotation -> new NodeInfoQueryResult(messageProcessorNode, componentLocationAnnotation)));
    }
}
