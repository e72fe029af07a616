/*
 * Stands in for the outside type model's TypeParameterType: a named type variable.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model;

public interface TypeParameterType extends MetadataType {

    String getName();
}
