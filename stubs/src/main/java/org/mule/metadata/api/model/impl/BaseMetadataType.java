/*
 * Stands in for the outside type model's BaseMetadataType, the base of every Default*Type.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model.impl;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

public abstract class BaseMetadataType implements MetadataType {

    protected final MetadataFormat metadataFormat;
    protected final Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations;

    /**
     * Neither argument is checked: a null format stays null, a null map means no annotations. The
     * map is copied, keeping its order, which is the order the writer prints the annotations in.
     */
    public BaseMetadataType(MetadataFormat metadataFormat, Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
        this.metadataFormat = metadataFormat;
        this.annotations = annotations == null ? new LinkedHashMap<>() : new LinkedHashMap<>(annotations);
    }

    @Override
    public MetadataFormat getMetadataFormat() {
        return metadataFormat;
    }

    @Override
    public <T extends TypeAnnotation> Optional<T> getAnnotation(Class<T> annotation) {
        TypeAnnotation typeAnnotation = annotations.get(annotation);
        if (typeAnnotation == null) {
            typeAnnotation = annotations.values().stream().filter(annotation::isInstance).findFirst().orElse(null);
        }
        return Optional.ofNullable(annotation.cast(typeAnnotation));
    }

    @Override
    public Set<TypeAnnotation> getAnnotations() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(annotations.values()));
    }

    /**
     * Types compare by structure: same class, same annotations and the same parts (see
     * {@link #sameParts}). The format is not compared, so a String read from JSON equals a String
     * from Java.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BaseMetadataType that = (BaseMetadataType) o;
        return new HashSet<>(annotations.values()).equals(new HashSet<>(that.annotations.values())) && sameParts(that);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass().getName(), new HashSet<>(annotations.values()), partsHashCode());
    }

    /**
     * Compares the kind's own parts with those of a type of the same class. Kinds without parts
     * are equal.
     */
    protected boolean sameParts(BaseMetadataType other) {
        return true;
    }

    protected int partsHashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return new org.mule.metadata.internal.utils.MetadataTypeWriter().toString(this);
    }
}
