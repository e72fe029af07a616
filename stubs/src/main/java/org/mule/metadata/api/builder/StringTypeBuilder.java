/*
 * Stands in for the outside type model's StringTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.annotation.EnumAnnotation;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.api.model.impl.DefaultStringType;

public class StringTypeBuilder extends AbstractBuilder<StringType> {

    public StringTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    /**
     * Restricts the string to the given values (an {@link EnumAnnotation}).
     */
    public StringTypeBuilder enumOf(String... values) {
        addAnnotation(new EnumAnnotation(values.clone()));
        return this;
    }

    public StringTypeBuilder with(TypeAnnotation typeAnnotation) {
        addAnnotation(typeAnnotation);
        return this;
    }

    @Override
    public DefaultStringType build() {
        return new DefaultStringType(metadataFormat, annotations);
    }
}
