/*
 * Stands in for the outside type model's BooleanTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.impl.DefaultBooleanType;

public class BooleanTypeBuilder extends AbstractBuilder<BooleanType> {

    public BooleanTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    @Override
    public BooleanType build() {
        return new DefaultBooleanType(metadataFormat, annotations);
    }
}
