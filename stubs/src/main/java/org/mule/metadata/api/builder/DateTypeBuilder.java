/*
 * Stands in for the outside type model's DateTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.SimpleType;
import org.mule.metadata.api.model.impl.DefaultDateType;

public class DateTypeBuilder extends AbstractBuilder<SimpleType> {

    public DateTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    @Override
    public SimpleType build() {
        return new DefaultDateType(metadataFormat, annotations);
    }
}
