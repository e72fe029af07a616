/*
 * Stands in for the outside type model's TimeZoneTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.TimeZoneType;
import org.mule.metadata.api.model.impl.DefaultTimeZoneType;

public class TimeZoneTypeBuilder extends AbstractBuilder<TimeZoneType> {

    public TimeZoneTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    @Override
    public TimeZoneType build() {
        return new DefaultTimeZoneType(metadataFormat, annotations);
    }
}
