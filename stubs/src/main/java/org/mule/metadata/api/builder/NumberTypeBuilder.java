/*
 * Stands in for the outside type model's NumberTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.impl.DefaultNumberType;

public class NumberTypeBuilder extends AbstractBuilder<NumberType> {

    public NumberTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    @Override
    public NumberType build() {
        return new DefaultNumberType(metadataFormat, annotations);
    }
}
