/*
 * Stand-in for the host runtime's stereotype (the kind of element a parameter may refer to).
 * Written from this project's own calls; equal by namespace and type.
 */
package org.mule.runtime.api.meta.model.stereotype;

import java.util.Objects;

public class StereotypeModel {

    private final String namespace;
    private final String type;

    public StereotypeModel(String namespace, String type) {
        this.namespace = namespace;
        this.type = type;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StereotypeModel)) {
            return false;
        }
        StereotypeModel that = (StereotypeModel) o;
        return Objects.equals(namespace, that.namespace) && Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, type);
    }

    @Override
    public String toString() {
        return namespace + ":" + type;
    }
}
