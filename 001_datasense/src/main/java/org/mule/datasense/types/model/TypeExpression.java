package org.mule.datasense.types.model;

/**
 * A type written in a declaration: a reference to a catalog type, an array of a type or a union of types.
 */
public interface TypeExpression {

}
