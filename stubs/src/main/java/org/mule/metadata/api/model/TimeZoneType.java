package org.mule.metadata.api.model;

/*
 * Stands in for the outside type model's kind of type TimeZone.
 * Written from this project's calls; holds only the members the project uses.
 */
public interface TimeZoneType extends SimpleType {
}
