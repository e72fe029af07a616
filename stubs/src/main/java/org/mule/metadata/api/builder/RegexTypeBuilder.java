/*
 * Stands in for the outside type model's RegexTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.RegexType;
import org.mule.metadata.api.model.impl.DefaultRegexType;

public class RegexTypeBuilder extends AbstractBuilder<RegexType> {

    public RegexTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    @Override
    public RegexType build() {
        return new DefaultRegexType(metadataFormat, annotations);
    }
}
