package org.mule.metadata.api.model;

/*
 * Stands in for the outside type model's kind of type DateTime.
 * Written from this project's calls; holds only the members the project uses.
 */
public interface DateTimeType extends SimpleType {
}
