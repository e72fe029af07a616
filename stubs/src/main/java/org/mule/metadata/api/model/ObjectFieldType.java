/*
 * Stands in for the outside type model's ObjectFieldType.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model;

public interface ObjectFieldType extends MetadataType {

    ObjectKeyType getKey();

    MetadataType getValue();

    boolean isRequired();

    boolean isRepeated();
}
