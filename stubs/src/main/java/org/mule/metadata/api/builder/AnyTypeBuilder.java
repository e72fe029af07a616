/*
 * Stands in for the outside type model's AnyTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.impl.DefaultAnyType;

public class AnyTypeBuilder extends AbstractBuilder<AnyType> {

    public AnyTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    @Override
    public AnyType build() {
        return new DefaultAnyType(metadataFormat, annotations);
    }
}
