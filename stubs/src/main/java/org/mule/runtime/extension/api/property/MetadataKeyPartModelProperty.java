/*
 * Stand-in for the host's model property marking a parameter as a part of a dynamic-metadata key.
 * Written from this project's own calls.
 */
package org.mule.runtime.extension.api.property;

import org.mule.runtime.api.meta.model.ModelProperty;

public class MetadataKeyPartModelProperty implements ModelProperty {

    /**
     * @param order the position of this part in the key (nothing here reads it)
     */
    public MetadataKeyPartModelProperty(int order) {
    }

    @Override
    public String getName() {
        return "metadataKeyPart";
    }
}
