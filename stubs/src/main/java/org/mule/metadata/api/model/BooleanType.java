/*
 * Stands in for the outside type model's kind of type Boolean.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model;

public interface BooleanType extends SimpleType {
}
