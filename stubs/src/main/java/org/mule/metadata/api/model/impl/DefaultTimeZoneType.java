/*
 * Stands in for the outside type model's DefaultTimeZoneType.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model.impl;

import java.util.Map;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.TimeZoneType;

public class DefaultTimeZoneType extends BaseMetadataType implements TimeZoneType {

    public DefaultTimeZoneType(MetadataFormat metadataFormat, Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
        super(metadataFormat, annotations);
    }
}
