/*
 * Stands in for the outside type model's SimpleType: the scalar kinds.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model;

public interface SimpleType extends MetadataType {
}
