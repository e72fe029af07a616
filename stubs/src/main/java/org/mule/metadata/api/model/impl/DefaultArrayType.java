/*
 * Stands in for the outside type model's DefaultArrayType.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model.impl;

import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

public class DefaultArrayType extends BaseMetadataType implements ArrayType {

    private final Supplier<MetadataType> itemSupplier;
    private MetadataType item;
    private boolean itemResolved;

    /**
     * The item supplier is called once, the first time the item type is needed.
     */
    public DefaultArrayType(Supplier<MetadataType> itemSupplier, MetadataFormat metadataFormat,
                            Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
        super(metadataFormat, annotations);
        this.itemSupplier = itemSupplier;
    }

    @Override
    public MetadataType getType() {
        if (!itemResolved) {
            item = itemSupplier != null ? itemSupplier.get() : null;
            itemResolved = true;
        }
        return item;
    }

    @Override
    protected boolean sameParts(BaseMetadataType other) {
        return Objects.equals(getType(), ((DefaultArrayType) other).getType());
    }

    @Override
    protected int partsHashCode() {
        return Objects.hashCode(getType());
    }
}
