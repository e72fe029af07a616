/*
 * Stand-in for the host's output model implementation.
 * Written from this project's own calls.
 */
package org.mule.runtime.extension.api.model;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.OutputModel;

public class ImmutableOutputModel implements OutputModel {

    private final MetadataType type;
    private final boolean hasDynamicType;

    public ImmutableOutputModel(MetadataType type, boolean hasDynamicType) {
        this.type = type;
        this.hasDynamicType = hasDynamicType;
    }

    @Override
    public MetadataType getType() {
        return type;
    }

    @Override
    public boolean hasDynamicType() {
        return hasDynamicType;
    }
}
