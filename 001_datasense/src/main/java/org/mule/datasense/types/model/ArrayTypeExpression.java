package org.mule.datasense.types.model;

/**
 * An array whose items are of the given type, written {@code Type[]}.
 */
public class ArrayTypeExpression implements TypeExpression {

    private final TypeExpression itemType;

    public ArrayTypeExpression(TypeExpression itemType) {
        this.itemType = itemType;
    }

    public TypeExpression getItemType() {
        return itemType;
    }

    @Override
    public String toString() {
        return itemType instanceof UnionTypeExpression ? "(" + itemType + ")[]" : itemType + "[]";
    }
}
