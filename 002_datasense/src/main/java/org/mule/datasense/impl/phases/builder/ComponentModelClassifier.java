/*
 * Maps a component to its ComponentModelType; an empty result makes MuleAstParser skip the
 * component and its subtree.
 */
package org.mule.datasense.impl.phases.builder;

import java.util.Optional;

import org.mule.runtime.ast.api.ComponentAst;

public interface ComponentModelClassifier {

    Optional<ComponentModelType> getComponentModelType(ComponentAst componentModel);

}
