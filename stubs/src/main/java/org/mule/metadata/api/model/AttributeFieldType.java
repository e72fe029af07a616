/*
 * Stands in for the outside type model's AttributeFieldType.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model;

public interface AttributeFieldType extends MetadataType {

    AttributeKeyType getKey();

    MetadataType getValue();

    boolean isRequired();
}
