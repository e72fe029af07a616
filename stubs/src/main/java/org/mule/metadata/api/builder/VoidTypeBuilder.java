/*
 * Stands in for the outside type model's VoidTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.VoidType;
import org.mule.metadata.api.model.impl.DefaultVoidType;

public class VoidTypeBuilder extends AbstractBuilder<VoidType> {

    public VoidTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    @Override
    public VoidType build() {
        return new DefaultVoidType(metadataFormat, annotations);
    }
}
