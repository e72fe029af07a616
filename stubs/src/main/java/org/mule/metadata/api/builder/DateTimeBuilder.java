/*
 * Stands in for the outside type model's DateTimeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.DateTimeType;
import org.mule.metadata.api.model.impl.DefaultDateTimeType;

public class DateTimeBuilder extends AbstractBuilder<DateTimeType> {

    public DateTimeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    @Override
    public DateTimeType build() {
        return new DefaultDateTimeType(metadataFormat, annotations);
    }
}
