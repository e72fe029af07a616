/*
 * Stands in for the outside type model's NullTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.NullType;
import org.mule.metadata.api.model.impl.DefaultNullType;

public class NullTypeBuilder extends AbstractBuilder<NullType> {

    public NullTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    @Override
    public NullType build() {
        return new DefaultNullType(metadataFormat, annotations);
    }
}
