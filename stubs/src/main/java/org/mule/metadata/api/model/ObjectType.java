/*
 * Stands in for the outside type model's ObjectType.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model;

import java.util.Collection;
import java.util.Optional;

public interface ObjectType extends MetadataType {

    /**
     * The fields in the order they were declared.
     */
    Collection<ObjectFieldType> getFields();

    /**
     * The field whose key has the given local name.
     */
    Optional<ObjectFieldType> getFieldByName(String name);

    boolean isOrdered();

    /**
     * The type of the values of fields not listed, when the object is open.
     */
    Optional<MetadataType> getOpenRestriction();
}
