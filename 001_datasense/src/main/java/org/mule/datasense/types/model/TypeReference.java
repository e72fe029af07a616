/*
 * A mutable catalog type name, set through the constructor or setName; toString gives the bare
 * name, or null until one is set.
 */
package org.mule.datasense.types.model;

/**
 * Names a type of the types catalog.
 */
public class TypeReference implements TypeExpression {

    private String name;

    public TypeReference() {
    }

    public TypeReference(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
