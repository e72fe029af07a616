/*
 * Stands in for the outside type model's LocalTimeTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.LocalTimeType;
import org.mule.metadata.api.model.impl.DefaultLocalTimeType;

public class LocalTimeTypeBuilder extends AbstractBuilder<LocalTimeType> {

    public LocalTimeTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    @Override
    public LocalTimeType build() {
        return new DefaultLocalTimeType(metadataFormat, annotations);
    }
}
