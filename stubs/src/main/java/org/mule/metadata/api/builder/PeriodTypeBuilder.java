/*
 * Stands in for the outside type model's PeriodTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.PeriodType;
import org.mule.metadata.api.model.impl.DefaultPeriodType;

public class PeriodTypeBuilder extends AbstractBuilder<PeriodType> {

    public PeriodTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    @Override
    public PeriodType build() {
        return new DefaultPeriodType(metadataFormat, annotations);
    }
}
