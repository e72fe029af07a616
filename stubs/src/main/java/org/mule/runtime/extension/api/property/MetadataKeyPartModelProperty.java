/*
 * Stand-in for the host's model property marking a parameter as a part of a dynamic-metadata key.
 * Written from this project's own calls.
 */
package org.mule.runtime.extension.api.property;

import org.mule.runtime.api.meta.model.ModelProperty;

public class MetadataKeyPartModelProperty implements ModelProperty {

    private final int order;

    /**
     * @param order the position of this part in the key
     */
    public MetadataKeyPartModelProperty(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public String getName() {
        return "metadataKeyPart";
    }
}
