/*
 * Stands in for the outside type model's DefaultNothingType.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model.impl;

import java.util.Map;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.NothingType;

public class DefaultNothingType extends BaseMetadataType implements NothingType {

    public DefaultNothingType(MetadataFormat metadataFormat, Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
        super(metadataFormat, annotations);
    }
}
