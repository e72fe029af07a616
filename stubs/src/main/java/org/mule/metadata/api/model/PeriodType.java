/*
 * Stands in for the outside type model's kind of type Period.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model;

public interface PeriodType extends SimpleType {
}
