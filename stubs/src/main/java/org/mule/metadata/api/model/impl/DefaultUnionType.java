/*
 * Stands in for the outside type model's DefaultUnionType.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.UnionType;

public class DefaultUnionType extends BaseMetadataType implements UnionType {

    private final List<MetadataType> types;

    public DefaultUnionType(List<MetadataType> types, MetadataFormat metadataFormat,
                            Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
        super(metadataFormat, annotations);
        this.types = types == null ? new ArrayList<>() : new ArrayList<>(types);
    }

    @Override
    public List<MetadataType> getTypes() {
        return Collections.unmodifiableList(types);
    }

    /**
     * Members compare as a set: String | Number equals Number | String.
     */
    @Override
    protected boolean sameParts(BaseMetadataType other) {
        return new HashSet<>(types).equals(new HashSet<>(((DefaultUnionType) other).types));
    }

    @Override
    protected int partsHashCode() {
        return new HashSet<>(types).hashCode();
    }
}
