/*
 * Marker type for values stored in a BaseAstNodeVisitorContext's annotations.
 */
package org.mule.datasense.impl.model.ast;

public interface VisitorContextAnnotation {
}
