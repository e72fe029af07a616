/*
 * Stands in for the outside type model's TimeTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.TimeType;
import org.mule.metadata.api.model.impl.DefaultTimeType;

public class TimeTypeBuilder extends AbstractBuilder<TimeType> {

    public TimeTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    @Override
    public TimeType build() {
        return new DefaultTimeType(metadataFormat, annotations);
    }
}
