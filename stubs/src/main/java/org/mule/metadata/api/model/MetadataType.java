/*
 * Stands in for the outside type model's MetadataType: the root of every type.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model;

import java.util.Optional;
import java.util.Set;

import org.mule.metadata.api.annotation.TypeAnnotation;

public interface MetadataType {

    /**
     * The format the type was described in (Java, JSON, XML, ...). May be null.
     */
    MetadataFormat getMetadataFormat();

    /**
     * The annotation of the given class (or a subclass of it), if the type carries one.
     */
    <T extends TypeAnnotation> Optional<T> getAnnotation(Class<T> annotation);

    Set<TypeAnnotation> getAnnotations();
}
