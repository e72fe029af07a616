package org.mule.metadata.api.model;

/*
 * Stands in for the outside type model's TypeParameterType: a named type variable.
 * Written from this project's calls; holds only the members the project uses.
 */
public interface TypeParameterType extends MetadataType {

    String getName();
}
