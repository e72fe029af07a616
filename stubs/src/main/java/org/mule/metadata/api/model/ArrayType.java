/*
 * Stands in for the outside type model's ArrayType.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model;

public interface ArrayType extends MetadataType {

    MetadataType getType();
}
