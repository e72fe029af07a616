package org.mule.metadata.api.model;

/*
 * Stands in for the outside type model's kind of type Binary.
 * Written from this project's calls; holds only the members the project uses.
 */
public interface BinaryType extends SimpleType {
}
