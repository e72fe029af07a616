/*
 * Stands in for the outside type model's DefaultIntersectionType.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/**
 * This stub implements only MetadataType, unlike the type model's DefaultIntersectionType, which
 * also implements its IntersectionType interface. Code that checks for that interface will not
 * match this class, so callers here test for DefaultIntersectionType itself.
 */
public class DefaultIntersectionType extends BaseMetadataType implements MetadataType {

    private final List<MetadataType> types;

    public DefaultIntersectionType(List<MetadataType> types, MetadataFormat metadataFormat,
                                   Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
        super(metadataFormat, annotations);
        this.types = types == null ? new ArrayList<>() : new ArrayList<>(types);
    }

    public List<MetadataType> getTypes() {
        return Collections.unmodifiableList(types);
    }

    @Override
    protected boolean sameParts(BaseMetadataType other) {
        return types.equals(((DefaultIntersectionType) other).types);
    }

    @Override
    protected int partsHashCode() {
        return types.hashCode();
    }
}
