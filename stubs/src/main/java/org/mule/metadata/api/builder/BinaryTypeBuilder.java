/*
 * Stands in for the outside type model's BinaryTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.BinaryType;
import org.mule.metadata.api.model.impl.DefaultBinaryType;

public class BinaryTypeBuilder extends AbstractBuilder<BinaryType> {

    public BinaryTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    @Override
    public BinaryType build() {
        return new DefaultBinaryType(metadataFormat, annotations);
    }
}
