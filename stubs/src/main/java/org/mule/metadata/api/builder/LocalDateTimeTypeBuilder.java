/*
 * Stands in for the outside type model's LocalDateTimeTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.LocalDateTimeType;
import org.mule.metadata.api.model.impl.DefaultLocalDateTimeType;

public class LocalDateTimeTypeBuilder extends AbstractBuilder<LocalDateTimeType> {

    public LocalDateTimeTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    @Override
    public LocalDateTimeType build() {
        return new DefaultLocalDateTimeType(metadataFormat, annotations);
    }
}
