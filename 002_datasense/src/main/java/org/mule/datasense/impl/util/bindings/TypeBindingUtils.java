package org.mule.datasense.impl.util.bindings;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.internal.utils.MetadataTypeWriter;
import org.mule.metadata.message.api.el.ModuleDefinition;
import org.mule.metadata.message.api.el.TypeBindings;

/**
 * Converts type bindings to and from plain maps. In a map, a top-level binding is its type under
 * its name and a module is its {@link ModuleDefinition} under the module's name; in a map of
 * types, a module element is its type under "module::element".
 */
public class TypeBindingUtils {

    private static final String MODULE_SEPARATOR = "::";

    /**
     * The bindings an expression sees: the global bindings, the functions (by name or
     * "module::function") and, when the type is an event, its payload, attributes and variables.
     */
    public static TypeBindings getTypeBindings(MetadataType eventType, Map<String, MetadataType> globalBindings,
                                               Map<String, MetadataType> functionBindings) {
        TypeBindings.Builder builder = TypeBindings.builder();
        addAll(builder, globalBindings);
        addAll(builder, functionBindings);
        TypeUtils.asMuleEventMetadataType(eventType)
                .ifPresent(muleEventMetadataType -> builder.addAll(TypeBindings.builder(muleEventMetadataType).build()));
        return builder.build();
    }

    private static void addAll(TypeBindings.Builder builder, Map<String, MetadataType> bindings) {
        if (bindings == null) {
            return;
        }
        bindings.forEach((name, metadataType) -> {
            int separator = name.indexOf(MODULE_SEPARATOR);
            if (separator < 0) {
                builder.addBinding(name, metadataType);
            } else {
                builder.module(name.substring(0, separator))
                        .addElement(name.substring(separator + MODULE_SEPARATOR.length()), metadataType);
            }
        });
    }

    /**
     * No bindings (null) give an empty map.
     */
    public static Map<String, Object> toMap(TypeBindings typeBindings) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (typeBindings != null) {
            typeBindings.identifiers()
                    .forEach(identifier -> typeBindings.lookup(identifier).ifPresent(type -> result.put(identifier, type)));
            typeBindings.modules().forEach(moduleDefinition -> result.put(moduleDefinition.getName(), moduleDefinition));
        }
        return result;
    }

    /**
     * No map (null) gives empty bindings.
     */
    public static TypeBindings fromMap(Map<String, Object> map) {
        TypeBindings.Builder builder = TypeBindings.builder();
        if (map != null) {
            map.forEach((name, value) -> {
                if (value instanceof MetadataType) {
                    builder.addBinding(name, (MetadataType) value);
                } else if (value instanceof ModuleDefinition) {
                    ModuleDefinition moduleDefinition = (ModuleDefinition) value;
                    ModuleDefinition.Builder moduleBuilder = builder.module(name);
                    moduleDefinition.identifiers().forEach(identifier -> moduleDefinition.lookup(identifier)
                            .ifPresent(type -> moduleBuilder.addElement(identifier, type)));
                } else {
                    throw new IllegalArgumentException("Neither a type nor a module under " + name + ": " + value);
                }
            });
        }
        return builder.build();
    }

    /**
     * The bindings as a map of types: top-level bindings by their names, module elements by
     * "module::element". No bindings (null) give an empty map.
     */
    public static Map<String, MetadataType> toTypeMap(TypeBindings typeBindings) {
        if (typeBindings == null) {
            return Collections.emptyMap();
        }
        Map<String, MetadataType> result = new LinkedHashMap<>();
        typeBindings.identifiers()
                .forEach(identifier -> typeBindings.lookup(identifier).ifPresent(type -> result.put(identifier, type)));
        typeBindings.modules().forEach(moduleDefinition -> moduleDefinition.identifiers()
                .forEach(identifier -> moduleDefinition.lookup(identifier)
                        .ifPresent(type -> result.put(moduleDefinition.getName() + MODULE_SEPARATOR + identifier, type))));
        return result;
    }

    /**
     * One line per binding, "name: type", and per module element, "module::element: type". No
     * bindings (null) read as empty bindings.
     */
    public static String toString(TypeBindings typeBindings) {
        MetadataTypeWriter metadataTypeWriter = new MetadataTypeWriter();
        return toTypeMap(typeBindings).entrySet().stream()
                .map(entry -> entry.getKey() + ": " + metadataTypeWriter.toString(entry.getValue()))
                .collect(Collectors.joining("\n"));
    }
}
