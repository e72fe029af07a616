/*
 * Stands in for the outside type model's builders' shared state (a helper of this stand-in).
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

abstract class AbstractBuilder<T extends MetadataType> implements TypeBuilder<T> {

    protected final MetadataFormat metadataFormat;
    protected final Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = new LinkedHashMap<>();

    protected AbstractBuilder(MetadataFormat metadataFormat) {
        this.metadataFormat = metadataFormat;
    }

    /**
     * One annotation per class: a later one of the same class replaces the earlier.
     */
    protected void addAnnotation(TypeAnnotation typeAnnotation) {
        annotations.put(typeAnnotation.getClass(), typeAnnotation);
    }

    /**
     * A part given as a type stays that type; a part given as a builder is built each time the
     * owner is built.
     */
    static Supplier<MetadataType> part(MetadataType metadataType) {
        return () -> metadataType;
    }

    static Supplier<MetadataType> part(TypeBuilder<?> typeBuilder) {
        return typeBuilder::build;
    }
}
