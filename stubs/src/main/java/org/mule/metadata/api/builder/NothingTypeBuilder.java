/*
 * Stands in for the outside type model's NothingTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.NothingType;
import org.mule.metadata.api.model.impl.DefaultNothingType;

public class NothingTypeBuilder extends AbstractBuilder<NothingType> {

    public NothingTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    @Override
    public NothingType build() {
        return new DefaultNothingType(metadataFormat, annotations);
    }
}
