/*
 * Stands in for the outside type model's UnionType.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model;

import java.util.List;

public interface UnionType extends MetadataType {

    List<MetadataType> getTypes();
}
