/*
 * Answers a tooling query for the event types a node uses and defines, and offers static helpers
 * that read the application-wide type and function bindings. The per-node query converts event
 * types with asMetadataType, which TypeContextQuery also calls.
 */
package org.mule.datasense.impl.tooling;

import java.util.Map;
import java.util.Optional;

import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.FunctionBindingsAnnotation;
import org.mule.datasense.impl.model.annotations.GlobalBindingsAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.util.bindings.TypeBindingUtils;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.component.location.Location;

/**
 * The event types the node at a location uses and defines, as event metadata types. A node with no
 * such annotations still gives a result, with both types absent.
 */
public class TypeInfoQuery implements TypedApplicationQuery<TypeInfoQueryResult> {

    /**
     * Fixed at construction; perform always searches for this location.
     */
    private final Location location;

    public TypeInfoQuery(Location location) {
        this.location = location;
    }

    @Override
    public Optional<TypeInfoQueryResult> perform(MuleApplicationNode muleApplicationNode,
                                                 DataSenseProviderResolver dataSenseProviderResolver,
                                                 AstNotification astNotification) {
        // Empty only when no node exists at the location. The used type fills the result's input
        // and the defined type fills its output.
        return muleApplicationNode.findMessageProcessorNode(location)
                .map(messageProcessorNode -> new TypeInfoQueryResult(
                        messageProcessorNode.getAnnotation(UsesTypeAnnotation.class).map(UsesTypeAnnotation::getUsesEventType)
                                                    .map(TypeInfoQuery::asMetadataType).orElse(null),
                        messageProcessorNode.getAnnotation(DefinesTypeAnnotation.class).map(DefinesTypeAnnotation::getDefinesEventType)
                                                    .map(TypeInfoQuery::asMetadataType).orElse(null)));
    }

    /**
     * Package-private so that TypeContextQuery can share it. It builds a new event metadata type
     * from the event type on every call.
     */
    static MetadataType asMetadataType(EventType eventType) {
        return TypeUtils.asMuleEventMetadataType(eventType).build();
    }

    /**
     * The application's global bindings by name, empty when the application has none.
     */
    public static Map<String, MetadataType> getGlobalTypeBindings(MuleApplicationNode muleApplicationNode) {
        // Reads from the application node, not from a located node, so it needs no query instance.
        // When the annotation is missing, null is passed on to toTypeMap.
        return TypeBindingUtils.toTypeMap(muleApplicationNode.getAnnotation(GlobalBindingsAnnotation.class)
                                                 .map(GlobalBindingsAnnotation::getTypeBindings)
                                                 .orElse(null));
    }

    /**
     * The functions the application's extensions provide, by "module::function" name, empty when
     * the application has none.
     */
    public static Map<String, MetadataType> getFunctionBindings(MuleApplicationNode muleApplicationNode) {
        // Works like getGlobalTypeBindings but reads the function bindings annotation; a missing
        // annotation likewise passes null on to toTypeMap.
        return TypeBindingUtils.toTypeMap(muleApplicationNode.getAnnotation(FunctionBindingsAnnotation.class)
                                                 .map(FunctionBindingsAnnotation::getFunctionBindings)
                                                 .orElse(null));
    }
}
