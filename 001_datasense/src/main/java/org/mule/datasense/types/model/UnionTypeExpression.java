/*
 * A union of type expressions, kept in the list passed in without copying it; its text form joins
 * the members with " | ".
 */
package org.mule.datasense.types.model;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Any of the given types, written {@code Type1 | Type2}.
 */
public class UnionTypeExpression implements TypeExpression {

    private final List<TypeExpression> types;

    public UnionTypeExpression(List<TypeExpression> types) {
        this.types = types;
    }

    public List<TypeExpression> getTypes() {
        return types;
    }

    @Override
    public String toString() {
        // A union of A and B[] prints "A | B[]"; ArrayTypeExpression puts such text in
        // parentheses, giving "(A | B[])[]".
        return types.stream().map(Object::toString).collect(Collectors.joining(" | "));
    }
}
