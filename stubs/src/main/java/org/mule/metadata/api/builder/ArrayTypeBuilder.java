/*
 * Stands in for the outside type model's ArrayTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import java.util.function.Supplier;

import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.impl.DefaultArrayType;

public class ArrayTypeBuilder extends AbstractBuilder<ArrayType> {

    private Supplier<MetadataType> item;

    public ArrayTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    /**
     * The item type, to be chosen on the returned builder; it is built with the array.
     */
    public BaseTypeBuilder of() {
        BaseTypeBuilder itemBuilder = BaseTypeBuilder.create(metadataFormat);
        item = part(itemBuilder);
        return itemBuilder;
    }

    public ArrayTypeBuilder of(MetadataType itemType) {
        item = part(itemType);
        return this;
    }

    public ArrayTypeBuilder of(TypeBuilder<?> itemBuilder) {
        item = part(itemBuilder);
        return this;
    }

    @Override
    public ArrayType build() {
        final MetadataType itemType = item != null ? item.get() : null;
        return new DefaultArrayType(() -> itemType, metadataFormat, annotations);
    }
}
