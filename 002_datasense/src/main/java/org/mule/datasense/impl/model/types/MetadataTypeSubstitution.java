/*
 * Rewrites a type by replacing every type parameter whose name is a key of the map with the mapped
 * type. The rest of the traversal is inherited from the transform base class.
 */
package org.mule.datasense.impl.model.types;

import java.util.Map;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/**
 * Replaces type parameters by the types bound to their names, wherever they occur. Parameters with
 * no binding are kept.
 */
public class MetadataTypeSubstitution extends MetadataTypeTransform {

    private final Map<String, MetadataType> substitution;

    public MetadataTypeSubstitution(Map<String, MetadataType> substitution) {
        this.substitution = substitution;
    }

    @Override
    protected MetadataType transformDefaultTypeParameterType(final String name, final MetadataFormat metadataFormat,
                                                             final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
        // Testing the key rather than the result of get means a present key always selects its
        // mapped value.
        if (substitution.containsKey(name)) {
            return substitution.get(name);
        }
        // Unbound names fall back to the base transform's handling of a type parameter.
        return super.transformDefaultTypeParameterType(name, metadataFormat, extensions);
    }
}
