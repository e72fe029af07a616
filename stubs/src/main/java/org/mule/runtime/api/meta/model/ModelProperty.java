/*
 * Stand-in for the host runtime's model property (extra data attached to a model).
 * Written from this project's own calls.
 */
package org.mule.runtime.api.meta.model;

public interface ModelProperty {

    String getName();
}
