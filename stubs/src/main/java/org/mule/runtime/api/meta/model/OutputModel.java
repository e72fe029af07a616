/*
 * Stand-in for the host runtime's output model (the type of a payload or attributes).
 * Written from this project's own calls.
 */
package org.mule.runtime.api.meta.model;

import org.mule.metadata.api.model.MetadataType;

public interface OutputModel {

    MetadataType getType();

    boolean hasDynamicType();
}
