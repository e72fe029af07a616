package org.mule.metadata.api.model;

/*
 * Stands in for the outside type model's kind of type Boolean.
 * Written from this project's calls; holds only the members the project uses.
 */
public interface BooleanType extends SimpleType {
}
