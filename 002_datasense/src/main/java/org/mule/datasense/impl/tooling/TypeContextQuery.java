/*
 * Answers a tooling query for the event types around a node. It finds the node at the location,
 * reads four event annotations and converts each event type with TypeInfoQuery.asMetadataType. A
 * missing annotation becomes null in the result, which the result's getters expose as an empty
 * Optional.
 */
package org.mule.datasense.impl.tooling;

import java.util.Optional;

import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.ExpectedEventAnnotation;
import org.mule.datasense.impl.model.annotations.ExpectedInputAnnotation;
import org.mule.datasense.impl.model.annotations.IncomingEventAnnotation;
import org.mule.datasense.impl.model.annotations.ResultEventAnnotation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.runtime.api.component.location.Location;

/**
 * The event types around the node at a location, as event metadata types. Each is absent when the
 * node lacks its annotation.
 */
public class TypeContextQuery implements TypedApplicationQuery<TypeContextQueryResult> {

    /**
     * Fixed at construction, so the query always looks at the same node.
     */
    private final Location location;

    public TypeContextQuery(Location location) {
        this.location = location;
    }

    @Override
    public Optional<TypeContextQueryResult> perform(MuleApplicationNode muleApplicationNode,
                                                    DataSenseProviderResolver dataSenseProviderResolver,
                                                    AstNotification astNotification) {
        // Empty only when no node exists at the location. The four values are passed in the
        // constructor's order: incoming, expected, result and expected input. Each conversion
        // builds a new metadata type.
        return muleApplicationNode.findMessageProcessorNode(location)
                .map(messageProcessorNode -> new TypeContextQueryResult(
                        messageProcessorNode.getAnnotation(IncomingEventAnnotation.class).map(IncomingEventAnnotation::getEventType)
                                .map(TypeInfoQuery::asMetadataType).orElse(null),
                        messageProcessorNode.getAnnotation(ExpectedEventAnnotation.class).map(ExpectedEventAnnotation::getEventType)
                                .map(TypeInfoQuery::asMetadataType).orElse(null),
                        messageProcessorNode.getAnnotation(ResultEventAnnotation.class).map(ResultEventAnnotation::getResultEventType)
                                .map(TypeInfoQuery::asMetadataType).orElse(null),
                        messageProcessorNode.getAnnotation(ExpectedInputAnnotation.class).map(ExpectedInputAnnotation::getEventType)
                                .map(TypeInfoQuery::asMetadataType).orElse(null)));
    }
}
