package org.mule.metadata.api.model;

/*
 * Stands in for the outside type model's ObjectFieldType.
 * Written from this project's calls; holds only the members the project uses.
 */
public interface ObjectFieldType extends MetadataType {

    ObjectKeyType getKey();

    MetadataType getValue();

    boolean isRequired();

    boolean isRepeated();
}
