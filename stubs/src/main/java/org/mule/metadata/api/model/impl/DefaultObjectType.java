/*
 * Stands in for the outside type model's DefaultObjectType.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;

public class DefaultObjectType extends BaseMetadataType implements ObjectType {

    private final List<ObjectFieldType> fields;
    private final boolean ordered;
    private final MetadataType openRestriction;

    /**
     * @param fields the fields, kept in the given order
     * @param ordered whether the order of the fields is part of the type
     * @param openRestriction the type of the values of fields not listed; null for a closed object
     */
    public DefaultObjectType(Collection<ObjectFieldType> fields, boolean ordered, MetadataType openRestriction,
                             MetadataFormat metadataFormat, Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
        super(metadataFormat, annotations);
        this.fields = fields == null ? new ArrayList<>() : new ArrayList<>(fields);
        this.ordered = ordered;
        this.openRestriction = openRestriction;
    }

    @Override
    public Collection<ObjectFieldType> getFields() {
        return Collections.unmodifiableList(fields);
    }

    @Override
    public Optional<ObjectFieldType> getFieldByName(String name) {
        return fields.stream()
                .filter(field -> field.getKey() != null && field.getKey().getName() != null
                        && field.getKey().getName().getLocalPart().equals(name))
                .findFirst();
    }

    @Override
    public boolean isOrdered() {
        return ordered;
    }

    @Override
    public Optional<MetadataType> getOpenRestriction() {
        return Optional.ofNullable(openRestriction);
    }

    /**
     * The fields of an ordered object compare in order; those of an unordered one as a set.
     */
    @Override
    protected boolean sameParts(BaseMetadataType other) {
        DefaultObjectType that = (DefaultObjectType) other;
        if (ordered != that.ordered || fields.size() != that.fields.size()
                || !Objects.equals(openRestriction, that.openRestriction)) {
            return false;
        }
        return ordered ? fields.equals(that.fields) : new HashSet<>(fields).equals(new HashSet<>(that.fields));
    }

    @Override
    protected int partsHashCode() {
        return Objects.hash(ordered, new HashSet<>(fields), openRestriction);
    }
}
