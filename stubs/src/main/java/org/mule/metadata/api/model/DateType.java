/*
 * Stands in for the outside type model's kind of type Date.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model;

public interface DateType extends SimpleType {
}
