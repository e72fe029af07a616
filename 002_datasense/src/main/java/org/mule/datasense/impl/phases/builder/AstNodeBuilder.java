/*
 * Contract for objects that assemble an AstNode of type T.
 */
package org.mule.datasense.impl.phases.builder;

import org.mule.datasense.impl.model.ast.AstNode;

public interface AstNodeBuilder<T extends AstNode> {

    T build();

}
