/*
 * Stands in for the outside type model's FunctionParameter.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model;

import java.util.Objects;

public class FunctionParameter {

    private final String name;
    private final MetadataType type;

    public FunctionParameter(String name, MetadataType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public MetadataType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FunctionParameter that = (FunctionParameter) o;
        return Objects.equals(name, that.name) && Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }

    @Override
    public String toString() {
        return name + ":" + type;
    }
}
