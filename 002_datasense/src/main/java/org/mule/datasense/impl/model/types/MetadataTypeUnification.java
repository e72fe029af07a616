/*
 * Decides whether two metadata types match and which type each type parameter must stand for. The
 * result is a map from parameter name to type, an empty map for a match that binds nothing, or an
 * empty Optional when the types do not match.
 */
package org.mule.datasense.impl.model.types;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.SimpleType;
import org.mule.metadata.api.model.TypeParameterType;
import org.mule.metadata.api.model.impl.DefaultAnyType;
import org.mule.metadata.api.model.impl.DefaultArrayType;

public class MetadataTypeUnification {
    public Optional<Map<String, MetadataType>> unify(final MetadataType metadataType1, final MetadataType metadataType2) {
    // A parameter on the left binds to the right type, whatever it is, even another parameter; for
    // example, unify(T, number) gives {T=number}.
    if (metadataType1 instanceof TypeParameterType) {
        final Map<String, MetadataType> substitutions = new HashMap<>();
        substitutions.put(((TypeParameterType)metadataType1).getName(), metadataType2);
        return Optional.of(substitutions);
    }
    if (metadataType2 instanceof TypeParameterType) {
        final Map<String, MetadataType> substitutions = new HashMap<>();
        substitutions.put(((TypeParameterType)metadataType2).getName(), metadataType1);
        return Optional.of(substitutions);
    }
    if (metadataType1 instanceof DefaultAnyType) {
        if (metadataType2 instanceof DefaultAnyType) {
            // Collections.emptyMap is immutable, so a caller must copy it before adding bindings.
            return Optional.of(Collections.emptyMap());
        }
    }
    if (metadataType1 instanceof DefaultArrayType) {
        if (metadataType2 instanceof DefaultArrayType) {
            return unifyArrayTypes((DefaultArrayType)metadataType1, (DefaultArrayType)metadataType2);
        }
    }
    // Any two SimpleType instances match with no bindings, whatever their kinds.
    if (metadataType1 instanceof SimpleType) {
        if (metadataType2 instanceof SimpleType) {
            return Optional.of(Collections.emptyMap());
        }
    }
    return Optional.empty();
}

/**
 * Array of T against array of string recurses to unify(T, string) and returns {T=string}.
 */
private Optional<Map<String, MetadataType>> unifyArrayTypes(final DefaultArrayType arrayType1, final DefaultArrayType arrayType2) {
    return unify(arrayType1.getType(), arrayType2.getType());
}
}
