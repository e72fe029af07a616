/*
 * Marker type for values that can be attached to AST nodes.
 */
package org.mule.datasense.impl.model.ast;

public interface AstNodeAnnotation {
}
